/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained, leaving the
 * activity's info fields untouched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity activity;

    AudioplayerActivity$19(AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
    }
}
