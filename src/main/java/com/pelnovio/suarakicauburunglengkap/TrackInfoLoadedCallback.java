/*
 * Fills the activity's info fields from the item's title and filename, and from the loaded artist,
 * album and year, using blanks when trackInfo is null. It then shows dialog 2. Unlike
 * ShowTrackInfoTask, resetPlayback runs after the fields are refreshed and infoUpdated is set.
 */
package com.pelnovio.suarakicauburunglengkap;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final AudioplayerActivity outer;
    final AudioItem item;

    TrackInfoLoadedCallback(AudioplayerActivity original ,AudioItem audioItem) {
      super();
      outer = original;
      item = audioItem;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
      outer.removeDialog(3);
      AudioplayerActivity.clearTrackInfo(outer);
      outer.infoTitle = item.title;
      if (trackInfo != null) {
        outer.infoArtist = trackInfo.artist;
        outer.infoAlbum = trackInfo.album;
        outer.infoYear = trackInfo.year;
      } else {
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
      }
      outer.infoComment = "";
      outer.infoFileName = item.fileName;
      AudioplayerActivity.refreshTrackFields(outer);
      outer.infoUpdated = true;
      AudioplayerActivity.resetPlayback(outer);
      outer.showDialog(2);
    }
  }
