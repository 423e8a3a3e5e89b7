package com.pelnovio.suarakicauburunglengkap;

/**
 * Shows dialog 2 with only the title and file name. Every other field is blanked so nothing from
 * an earlier track remains.
 */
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
      AudioplayerActivity.access$5300(outer);
      AudioplayerActivity.access$5500(outer);
      outer.infoTitle = item.title;
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
      outer.infoComment = "";
      outer.infoFileName = item.fileName;
      AudioplayerActivity.access$5100(outer);
      outer.infoUpdated = true;
      outer.showDialog(2);
    }
  }
