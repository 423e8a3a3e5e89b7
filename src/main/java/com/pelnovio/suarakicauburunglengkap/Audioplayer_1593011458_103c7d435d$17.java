/*
 * Turns a track info answer for one audio item into the activity's info fields, then replaces
 * dialog 3 with dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593011458_103c7d435d$17
  implements TrackInfoCallback
{
  final Audioplayer_1593011458_103c7d435d activity;
  final AudioItem item;
  
   Audioplayer_1593011458_103c7d435d$17(Audioplayer_1593011458_103c7d435d paramAudioplayer_1593011458_103c7d435d, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1593011458_103c7d435d;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1593011458_103c7d435d.clearPendingTrack(this.activity);
    this.activity.infoTitle = this.item.title;
    // Missing info gives empty artist, album and genre instead of nulls or values left from an
    // earlier item; the title and path always come from the item.
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoAlbum = paramTrackInfo.album;
      this.activity.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    Audioplayer_1593011458_103c7d435d.refreshDisplay(this.activity);
    // infoReady is set after the fields are filled and before prepareInfoDialog and showDialog
    // run.
    this.activity.infoReady = true;
    Audioplayer_1593011458_103c7d435d.prepareInfoDialog(this.activity);
    this.activity.showDialog(2);
  }
}
