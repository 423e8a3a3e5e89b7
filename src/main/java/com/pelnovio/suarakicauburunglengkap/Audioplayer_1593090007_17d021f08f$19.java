/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text, leaving all
 * track fields as they were.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593090007_17d021f08f$19 implements Runnable {
    final Audioplayer_1593090007_17d021f08f activity;

    Audioplayer_1593090007_17d021f08f$19(Audioplayer_1593090007_17d021f08f audioplayer_1593090007_17d021f08f) {
        this.activity = audioplayer_1593090007_17d021f08f;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
