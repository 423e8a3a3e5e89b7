/*
 * Passes the result of loading one item's audio back to its activity. A loaded track goes to the
 * activity's handler, and of all errors only codes -3 and -1 are stored as the activity's last
 * error.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$16
  implements AudioLoader.LoadCallback
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  AudioplayerActivity$16(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem) {
    activity = paramAudioplayerActivity;
    item = paramAudioItem;
  }
  
  @Override
  public final void onLoaded(TrackInfo2 paramTrackInfo2)
  {
    AudioplayerActivity.handleLoadedTrack(activity, item, paramTrackInfo2);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Any other error code is dropped without changing the activity.
    if ((code == -3) || (code == -1)) {
      activity.lastError = message;
    }
  }
}
