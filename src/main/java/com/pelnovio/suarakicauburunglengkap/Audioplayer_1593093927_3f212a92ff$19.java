/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * owner as its context.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593093927_3f212a92ff$19 implements Runnable {
    Audioplayer_1593093927_3f212a92ff$19(Audioplayer_1593093927_3f212a92ff enclosing) {
        owner = enclosing;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1593093927_3f212a92ff owner;
}
