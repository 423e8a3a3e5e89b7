/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info; it leaves the track
 * fields and dialog 2 untouched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593015712_074a57078a$19 implements Runnable {
	final Audioplayer_1593015712_074a57078a activity;

	Audioplayer_1593015712_074a57078a$19(Audioplayer_1593015712_074a57078a activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
