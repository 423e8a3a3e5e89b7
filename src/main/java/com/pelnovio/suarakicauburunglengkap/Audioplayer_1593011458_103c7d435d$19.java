/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained; none of the
 * activity's info fields change.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593011458_103c7d435d$19
  implements Runnable
{
  final Audioplayer_1593011458_103c7d435d activity;
  
   Audioplayer_1593011458_103c7d435d$19(Audioplayer_1593011458_103c7d435d paramAudioplayer_1593011458_103c7d435d)
  {
    this.activity = paramAudioplayer_1593011458_103c7d435d;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
