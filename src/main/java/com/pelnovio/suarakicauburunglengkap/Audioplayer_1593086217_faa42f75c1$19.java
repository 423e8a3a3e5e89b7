/*
 * Runnable that removes dialog 3 and shows a long Toast with the unable_to_get_track_info string,
 * using the activity as the context.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593086217_faa42f75c1$19 implements Runnable {

    Audioplayer_1593086217_faa42f75c1$19(Audioplayer_1593086217_faa42f75c1 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audioplayer_1593086217_faa42f75c1 outer;
}
