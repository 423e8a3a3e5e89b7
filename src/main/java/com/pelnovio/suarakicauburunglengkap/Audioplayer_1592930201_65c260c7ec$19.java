/*
 * Runnable that drops dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

/**
 * Reports that the track info could not be loaded.
 */
final class Audioplayer_1592930201_65c260c7ec$19 implements Runnable {

    final Audioplayer_1592930201_65c260c7ec outer;

Audioplayer_1592930201_65c260c7ec$19(Audioplayer_1592930201_65c260c7ec outer) { this.outer = outer;
	
}

    @Override
    public final void run() {
        // Removed before the toast so that dialog 3 does not stay open after the failure.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
        .show();
    }

}
