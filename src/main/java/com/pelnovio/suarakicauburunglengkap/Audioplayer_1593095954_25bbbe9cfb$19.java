package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

/**
 * Failure path that closes dialog 3 and shows a long toast. The track info fields and
 * trackInfoAvailable stay as they were.
 */
final class Audioplayer_1593095954_25bbbe9cfb$19 implements Runnable {

    final Audioplayer_1593095954_25bbbe9cfb this$0;

    Audioplayer_1593095954_25bbbe9cfb$19(Audioplayer_1593095954_25bbbe9cfb activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
