/*
 * Shows dialog 2 for an item that has no track details. Only the title and subtitle come from the
 * item, and every other field is emptied.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$18
  implements Runnable
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  AudioplayerActivity$18(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem) {
    activity = paramAudioplayerActivity;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(activity);
    
    // Playback is reset here before the fields are filled, whereas the TrackInfo callback resets
    // it after refreshing them.
    AudioplayerActivity.resetPlayback(activity);
    activity.infoTitle = item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoYear = "";
    activity.infoComment = "";
    activity.infoSubtitle = item.subtitle;
    
    AudioplayerActivity.refreshTrackFields(activity);
    
    activity.showTrackInfo = true;
    activity.showDialog(2);
  }
}
