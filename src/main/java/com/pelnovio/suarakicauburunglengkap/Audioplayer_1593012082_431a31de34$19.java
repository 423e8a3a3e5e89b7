package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

/**
 * Removes the dialog and reports that the track info could not be fetched.
 */
final class Audioplayer_1593012082_431a31de34$19 implements Runnable {
	final Audioplayer_1593012082_431a31de34 audioplayer_1593012082_431a31de34;
	
	Audioplayer_1593012082_431a31de34$19(Audioplayer_1593012082_431a31de34 activity) {
		audioplayer_1593012082_431a31de34 = activity;
	}
	
	@Override
	public final void run() 
	{
		// Removes dialog 3 as the other callbacks do, then shows a long toast instead of dialog 2.
		audioplayer_1593012082_431a31de34.removeDialog(3);
		Toast.makeText(audioplayer_1593012082_431a31de34, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
