/*
 * Track info callback for one AudioItem: closes dialog 3, clears and refills the player's track
 * fields from the item and the reported info, refreshes them, resets playback and opens dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593092842_4866f96f6d$17
  implements TrackInfoCallback
{
  final Audioplayer_1593092842_4866f96f6d player;
  final AudioItem item;

  Audioplayer_1593092842_4866f96f6d$17(Audioplayer_1593092842_4866f96f6d activity, AudioItem aItem)
  {
    this.player = activity;
    this.item = aItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    Audioplayer_1593092842_4866f96f6d.clearTrackInfo(this.player);
    this.player.trackInfoTitle = this.item.title;
    // A null result still opens dialog 2, with artist, album and year left empty.
    if (trackInfo != null)
    {
      this.player.trackInfoArtist = trackInfo.artist;
      this.player.trackInfoAlbum = trackInfo.album;
      this.player.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
    }
    this.player.trackInfoComment = "";
    this.player.trackInfoDescription = this.item.description;
    Audioplayer_1593092842_4866f96f6d.refreshTrackFields(this.player);
    // The ready flag is set only after the fields have been filled and refreshed.
    this.player.trackInfoReady = true;
    Audioplayer_1593092842_4866f96f6d.resetPlayback(this.player);
    this.player.showDialog(2);
  }
}
