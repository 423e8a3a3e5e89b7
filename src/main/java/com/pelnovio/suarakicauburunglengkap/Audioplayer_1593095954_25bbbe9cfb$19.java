package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a long toast with the unable_to_get_track_info string instead of
 * the track info dialog.
 */
final class Audioplayer_1593095954_25bbbe9cfb$19 implements Runnable {

    final Audioplayer_1593095954_25bbbe9cfb activity;

    Audioplayer_1593095954_25bbbe9cfb$19(Audioplayer_1593095954_25bbbe9cfb activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
