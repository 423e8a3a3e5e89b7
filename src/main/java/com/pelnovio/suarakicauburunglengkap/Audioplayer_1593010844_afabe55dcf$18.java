/*
 * Fallback that shows track info using only the item's title and description, with artist, album,
 * genre and comment set to empty strings, then marks the info available and opens dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593010844_afabe55dcf$18
  implements Runnable
{
  final Audioplayer_1593010844_afabe55dcf player;
  final AudioItem item;
  
  Audioplayer_1593010844_afabe55dcf$18(Audioplayer_1593010844_afabe55dcf player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    this.player.hideProgress();
    // Unlike the TrackInfoCallback path, this refreshes the options menu before trackInfoAvailable
    // is set.
    this.player.refreshOptionsMenu();
    this.player.infoTitle = this.item.title;
    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoGenre = "";
    this.player.infoComment = "";
    this.player.infoDescription = this.item.description;
    this.player.updateTrackInfoUI();
    this.player.trackInfoAvailable = true;
    this.player.showDialog(2);
  }
}
