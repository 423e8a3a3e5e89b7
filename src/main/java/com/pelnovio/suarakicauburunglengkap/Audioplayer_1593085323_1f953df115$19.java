/*
 * Removes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593085323_1f953df115$19 implements Runnable {
    final Audioplayer_1593085323_1f953df115 activity;

    Audioplayer_1593085323_1f953df115$19(Audioplayer_1593085323_1f953df115 enclosing) {
        this.activity = enclosing;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show(); }
}
