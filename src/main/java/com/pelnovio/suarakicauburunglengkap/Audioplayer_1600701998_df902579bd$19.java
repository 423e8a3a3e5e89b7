/*
 * Runnable that removes dialog 3 and tells the user, with a long toast, that track information
 * could not be fetched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1600701998_df902579bd$19 implements Runnable {
    final Audioplayer_1600701998_df902579bd activity;

    Audioplayer_1600701998_df902579bd$19(Audioplayer_1600701998_df902579bd activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
