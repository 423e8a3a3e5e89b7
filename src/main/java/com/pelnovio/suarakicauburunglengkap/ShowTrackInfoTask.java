/*
 * Fills the activity's info fields from the item alone, with artist, album, year and comment
 * blank, then shows dialog 2 after removing dialog 3. The fields are assigned between
 * clearTrackInfo and refreshTrackFields, and infoUpdated is set only after the refresh.
 */
package com.pelnovio.suarakicauburunglengkap;

final class ShowTrackInfoTask implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    ShowTrackInfoTask(AudioplayerActivity original,AudioItem audioItem) {
      super();
      outer = original;
      item = audioItem;
    }

    @Override
    public void run() {
      outer.removeDialog(3);
      AudioplayerActivity.clearTrackInfo(outer);
      AudioplayerActivity.resetPlayback(outer);
      outer.infoTitle = item.title;
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
      outer.infoComment = "";
      outer.infoFileName = item.fileName;
      AudioplayerActivity.refreshTrackFields(outer);
      outer.infoUpdated = true;
      outer.showDialog(2);
    }
  }
