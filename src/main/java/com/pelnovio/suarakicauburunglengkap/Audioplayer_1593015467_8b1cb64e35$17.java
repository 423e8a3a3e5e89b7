/*
 * Fills the activity's track fields from a TrackInfo result for one item, with the URL and title
 * taken from the item, then marks the info loaded, resets playback and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593015467_8b1cb64e35$17
implements TrackInfoCallback
{
  final Audioplayer_1593015467_8b1cb64e35 outer;
  final AudioItem item;

	Audioplayer_1593015467_8b1cb64e35$17(Audioplayer_1593015467_8b1cb64e35 paramActivity, AudioItem paramAudioItem)
  {
    this.outer = paramActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1593015467_8b1cb64e35.clearTrackInfo(this.outer);
    this.outer.trackUrl = this.item.url;
    if (trackInfo != null)
    {
      this.outer.trackArtist = trackInfo.artist;
      this.outer.trackAlbum = trackInfo.album;
      this.outer.trackComment = trackInfo.comment;
    }
    else
    {
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
      this.outer.trackComment = "";
    }
    // Every field is set before refreshTrackFields and trackInfoLoaded, and showDialog comes last so the
    // dialog sees complete data.
    this.outer.trackDetails = "";
    this.outer.trackTitle = this.item.title;
    Audioplayer_1593015467_8b1cb64e35.refreshTrackFields(this.outer);
    this.outer.trackInfoLoaded = true;
    Audioplayer_1593015467_8b1cb64e35.resetPlayback(this.outer);
    this.outer.showDialog(2);
  }
}
