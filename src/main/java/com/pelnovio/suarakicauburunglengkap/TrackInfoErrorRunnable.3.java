/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
  private final AudioplayerActivity owner;
  
  TrackInfoErrorRunnable(AudioplayerActivity owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
	owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}
