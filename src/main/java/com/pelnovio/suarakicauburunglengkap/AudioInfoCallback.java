/*
 * Fills the owning activity's track-info fields for one audio item and then shows dialog 2. The
 * item supplies the title and description, and the received metadata supplies the artist, album
 * and year.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioInfoCallback implements TrackInfoCallback {
  private final AudioplayerActivity owner;
  private final AudioItem item;
  
  AudioInfoCallback(AudioplayerActivity owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    owner.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(owner);
    owner.infoTitle = this.item.title;
    
    // A null result still shows the dialog, with artist, album and year set to empty strings
    // instead of left from earlier.
    if (trackInfo != null) {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.album;
      owner.infoYear = trackInfo.year;
    }
    else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoYear = "";
    }

    owner.infoComment = "";
    owner.infoDescription = this.item.description;
    AudioplayerActivity.refreshTrackFields(owner);
    owner.trackInfoShown = true;
    AudioplayerActivity.resetPlayback(owner);
    owner.showDialog(2);
  }
}
