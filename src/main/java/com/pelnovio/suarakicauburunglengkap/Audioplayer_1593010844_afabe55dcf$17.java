/*
 * Fills the player's track-info fields for one AudioItem and then shows the info view. Dialog 3
 * and the progress indicator are dismissed, the title and description come from the item, artist,
 * album and genre come from trackInfo, and the comment is always cleared.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593010844_afabe55dcf$17
  implements TrackInfoCallback
{
  final Audioplayer_1593010844_afabe55dcf player;
  final AudioItem item;
  
  Audioplayer_1593010844_afabe55dcf$17(Audioplayer_1593010844_afabe55dcf player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    this.player.hideProgress();
    this.player.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.player.infoArtist = trackInfo.artist;
      this.player.infoAlbum = trackInfo.album;
      this.player.infoGenre = trackInfo.genre;
    }
    else
    {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoGenre = "";
    }
    this.player.infoComment = "";
    this.player.infoDescription = this.item.description;
    this.player.updateTrackInfoUI();
    // Set before the options menu is refreshed, so the menu sees the info as available; dialog 2
    // opens last.
    this.player.trackInfoAvailable = true;
    this.player.refreshOptionsMenu();
    this.player.showDialog(2);
  }
}
