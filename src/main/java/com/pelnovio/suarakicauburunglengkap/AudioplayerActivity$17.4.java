/*
 * Handles track details arriving for one item. It removes dialog 3, clears the activity's track
 * fields and fills title and subtitle from the item. Artist, album and year come from the details,
 * then it refreshes the fields, resets playback and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$17
  implements TrackInfoCallback
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  AudioplayerActivity$17(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem) {
    activity = paramAudioplayerActivity;
    item = paramAudioItem;
  }
  
  @Override
  public final void onLoaded(TrackInfo paramTrackInfo)
  {
    activity.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(activity);
    activity.infoTitle = item.title;
    
    // A null TrackInfo still leads to dialog 2, with artist, album and year set to empty strings.
    if (paramTrackInfo != null) {
      activity.infoArtist = paramTrackInfo.artist;
      activity.infoAlbum = paramTrackInfo.album;
      activity.infoYear = paramTrackInfo.year;
    } else {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoYear = "";
    }
    
    // The comment field is cleared on both paths.
    activity.infoComment = "";
    activity.infoSubtitle = item.subtitle;
    
    AudioplayerActivity.refreshTrackFields(activity);
    
    activity.showTrackInfo = true;
    
    AudioplayerActivity.resetPlayback(activity);
    activity.showDialog(2);
  }
}
