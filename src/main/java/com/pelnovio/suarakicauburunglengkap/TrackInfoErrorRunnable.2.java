/*
 * Removes dialog 3 from the owner player and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1593018254_5970b5f7f2 owner;

    TrackInfoErrorRunnable(Audioplayer_1593018254_5970b5f7f2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(
                owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
