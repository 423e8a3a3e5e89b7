/*
 * Removes dialog 3 and shows a long toast saying track info could not be got, using the outer
 * object as the Context.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593016292_5bd242e36a$19 implements Runnable {
    final Audioplayer_1593016292_5bd242e36a outer;

    Audioplayer_1593016292_5bd242e36a$19(Audioplayer_1593016292_5bd242e36a outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
