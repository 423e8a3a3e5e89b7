/*
 * Runnable that reports a failed track-info fetch with a long toast showing the
 * unable_to_get_track_info string.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593015467_8b1cb64e35$19 implements Runnable
{
  final Audioplayer_1593015467_8b1cb64e35 outer;

	Audioplayer_1593015467_8b1cb64e35$19(Audioplayer_1593015467_8b1cb64e35 paramActivity)
  {
    this.outer = paramActivity;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Closes dialog 3 before reporting the failure.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
