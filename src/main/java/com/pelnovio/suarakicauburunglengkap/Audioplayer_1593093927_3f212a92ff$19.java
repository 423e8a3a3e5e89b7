package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

/**
 * Drops dialog 3 and reports that track info could not be obtained.
 */
final class Audioplayer_1593093927_3f212a92ff$19 implements Runnable {
    Audioplayer_1593093927_3f212a92ff$19(Audioplayer_1593093927_3f212a92ff enclosing) {
        owner = enclosing;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1593093927_3f212a92ff owner;
}
