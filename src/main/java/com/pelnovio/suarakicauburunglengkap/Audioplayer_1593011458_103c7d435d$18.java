/*
 * Shows dialog 2 for one audio item with only its title and path, leaving the artist, album, genre
 * and comment fields empty.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593011458_103c7d435d$18
  implements Runnable
{
  final Audioplayer_1593011458_103c7d435d activity;
  final AudioItem item;
  
   Audioplayer_1593011458_103c7d435d$18(Audioplayer_1593011458_103c7d435d paramAudioplayer_1593011458_103c7d435d, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1593011458_103c7d435d;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer_1593011458_103c7d435d.clearPendingTrack(this.activity);
    // Unlike the track info callback, this calls prepareInfoDialog before the fields are filled
    // and before infoReady is set.
    Audioplayer_1593011458_103c7d435d.prepareInfoDialog(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    Audioplayer_1593011458_103c7d435d.refreshDisplay(this.activity);
    this.activity.infoReady = true;
    this.activity.showDialog(2);
  }
}
