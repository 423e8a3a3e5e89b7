/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class AudioPlayer$19 implements Runnable {

    AudioPlayer$19(AudioPlayer player) {
        this.audioPlayer = player;
    }

    final AudioPlayer audioPlayer;

    @Override
    public final void run() {

        audioPlayer.removeDialog(3);

        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
