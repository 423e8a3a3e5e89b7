/*
 * Runnable that removes dialog 3 on the given activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1600704407_f097fd4348$19 implements Runnable {

	final Audioplayer_1600704407_f097fd4348 activity;

	Audioplayer_1600704407_f097fd4348$19(Audioplayer_1600704407_f097fd4348 paramAudioplayer_1600704407_f097fd4348) {
		this.activity = paramAudioplayer_1600704407_f097fd4348;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
