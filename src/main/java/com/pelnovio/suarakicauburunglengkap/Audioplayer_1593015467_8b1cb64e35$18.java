/*
 * Fills the activity's track fields for one item without any TrackInfo, using only its URL and
 * title and blanking the rest, then marks the info loaded and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593015467_8b1cb64e35$18 implements Runnable
{
  final Audioplayer_1593015467_8b1cb64e35 outer;
  final AudioItem item;

	Audioplayer_1593015467_8b1cb64e35$18(Audioplayer_1593015467_8b1cb64e35 paramActivity, AudioItem paramAudioItem)
  {
    this.outer = paramActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1593015467_8b1cb64e35.clearTrackInfo(this.outer);
    // Unlike the trackInfo callback, resetPlayback runs here before the fields are filled.
    Audioplayer_1593015467_8b1cb64e35.resetPlayback(this.outer);
    // Each field is set before refreshTrackFields, so dialog 2 opens with every field filled.
    this.outer.trackUrl = this.item.url;
    this.outer.trackArtist = "";
    this.outer.trackAlbum = "";
    this.outer.trackComment = "";
    this.outer.trackDetails = "";
    this.outer.trackTitle = this.item.title;
    Audioplayer_1593015467_8b1cb64e35.refreshTrackFields(this.outer);
    this.outer.trackInfoLoaded = true;
    this.outer.showDialog(2);
  }
}
