package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593086217_faa42f75c1$19 implements Runnable {

    Audioplayer_1593086217_faa42f75c1$19(Audioplayer_1593086217_faa42f75c1 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // The duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    private final Audioplayer_1593086217_faa42f75c1 outer;
}
