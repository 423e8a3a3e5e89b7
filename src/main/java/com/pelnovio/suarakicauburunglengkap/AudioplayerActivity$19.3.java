package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

/**
 * Only closes dialog 3 and shows a toast. The track info fields are left unchanged.
 */
final class AudioplayerActivity$19 implements java.lang.Runnable {
    final AudioplayerActivity this$0;

    AudioplayerActivity$19(AudioplayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
