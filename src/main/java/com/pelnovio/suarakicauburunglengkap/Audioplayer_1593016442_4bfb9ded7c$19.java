/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593016442_4bfb9ded7c$19
implements Runnable {
    final Audioplayer_1593016442_4bfb9ded7c activity;

    Audioplayer_1593016442_4bfb9ded7c$19(Audioplayer_1593016442_4bfb9ded7c audioplayer_1593016442_4bfb9ded7c) {
        this.activity = audioplayer_1593016442_4bfb9ded7c;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed before the toast is shown.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
