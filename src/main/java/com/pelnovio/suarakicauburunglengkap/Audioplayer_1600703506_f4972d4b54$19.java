package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1600703506_f4972d4b54$19 implements Runnable {
    final Audioplayer_1600703506_f4972d4b54 activity;

    Audioplayer_1600703506_f4972d4b54$19(Audioplayer_1600703506_f4972d4b54 audioplayer_1600703506_f4972d4b54) {
        activity = audioplayer_1600703506_f4972d4b54;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first so it does not stay open behind the message.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
