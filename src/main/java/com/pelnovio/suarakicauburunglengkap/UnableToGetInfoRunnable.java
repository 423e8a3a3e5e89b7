/*
 * Removes dialog 3 on the Audioplayer and shows a long toast saying track info could not be
 * fetched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

    final Audioplayer owner;

    UnableToGetInfoRunnable(Audioplayer audioplayer) {
        owner = audioplayer;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
