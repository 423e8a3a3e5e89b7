/*
 * Dismisses dialog 3 and shows a long toast saying track info could not be fetched; it needs only
 * the player, since no item fields are used.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593010844_afabe55dcf$19
  implements Runnable
{
  final Audioplayer_1593010844_afabe55dcf player;
  
  Audioplayer_1593010844_afabe55dcf$19(Audioplayer_1593010844_afabe55dcf player)
  {
    this.player = player;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
