/*
 * Failure path for fetching track info: closes dialog 3 and reports the failure in a long toast.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593092842_4866f96f6d$19
  implements Runnable
{
  final Audioplayer_1593092842_4866f96f6d player;

  Audioplayer_1593092842_4866f96f6d$19(Audioplayer_1593092842_4866f96f6d activity)
  {
    this.player = activity;
  }

  @Override
  public final void run()
  {
    // Unlike the other track info handlers, this leaves the player's track fields untouched.
    this.player.removeDialog(3);
    // Dialog 3 is removed and no track info dialog is shown.
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
