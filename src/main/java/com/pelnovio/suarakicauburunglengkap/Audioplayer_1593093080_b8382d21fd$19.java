/*
 * Runnable that drops dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the stored player as the Context.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593093080_b8382d21fd$19 implements Runnable {
    final Audioplayer_1593093080_b8382d21fd audioplayer;

    Audioplayer_1593093080_b8382d21fd$19(final Audioplayer_1593093080_b8382d21fd audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
