/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593094174_5840482373$19 implements Runnable {

    final Audioplayer_1593094174_5840482373 activity;

    Audioplayer_1593094174_5840482373$19(Audioplayer_1593094174_5840482373 audioplayer_1593094174_5840482373) {
        activity = audioplayer_1593094174_5840482373;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The message text comes from the unable_to_get_track_info string resource.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
