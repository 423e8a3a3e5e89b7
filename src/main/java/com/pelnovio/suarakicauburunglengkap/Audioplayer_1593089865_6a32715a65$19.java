/*
 * Runnable that reports, with a long toast built from a string resource on the activity, that
 * track info could not be fetched. Unlike the other track callbacks, it sets no info fields and
 * does not mark the info loaded.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593089865_6a32715a65$19 implements Runnable {
    final Audioplayer_1593089865_6a32715a65 activity;

    Audioplayer_1593089865_6a32715a65$19(Audioplayer_1593089865_6a32715a65 audioplayer) {
        this.activity = audioplayer;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed and no info dialog follows.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
