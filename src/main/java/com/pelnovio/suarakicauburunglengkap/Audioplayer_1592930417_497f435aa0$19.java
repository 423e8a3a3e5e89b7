/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, setting none of
 * the outer object's info fields.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1592930417_497f435aa0$19 implements Runnable {
	final Audioplayer_1592930417_497f435aa0 outer;

	Audioplayer_1592930417_497f435aa0$19(final Audioplayer_1592930417_497f435aa0 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
