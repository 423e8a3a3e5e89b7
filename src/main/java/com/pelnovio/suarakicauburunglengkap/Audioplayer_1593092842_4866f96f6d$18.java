package com.pelnovio.suarakicauburunglengkap;

/**
 * Fallback that fills only the title and description, leaving the other fields empty. resetPlayback
 * runs before the fields are filled, where $17 runs it after.
 */
final class Audioplayer_1593092842_4866f96f6d$18
  implements Runnable
{
  final Audioplayer_1593092842_4866f96f6d player;
  final AudioItem item;

  Audioplayer_1593092842_4866f96f6d$18(Audioplayer_1593092842_4866f96f6d activity, AudioItem aItem)
  {
    this.player = activity;
    this.item = aItem;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audioplayer_1593092842_4866f96f6d.clearTrackInfo(this.player);
    Audioplayer_1593092842_4866f96f6d.resetPlayback(this.player);
    this.player.trackInfoTitle = this.item.title;
    this.player.trackInfoArtist = "";
    this.player.trackInfoAlbum = "";
    this.player.trackInfoYear = "";
    this.player.trackInfoComment = "";
    this.player.trackInfoDescription = this.item.description;
    Audioplayer_1593092842_4866f96f6d.refreshTrackFields(this.player);
    this.player.trackInfoReady = true;
    this.player.showDialog(2);
  }
}
