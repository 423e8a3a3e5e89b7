/*
 * Removes dialog 3 and shows a long toast saying the track details could not be fetched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class AudioplayerActivity$19
  implements Runnable
{
  final AudioplayerActivity activity;
  
  AudioplayerActivity$19(AudioplayerActivity paramAudioplayerActivity) {
    activity = paramAudioplayerActivity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Dialog 3 is removed first.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
