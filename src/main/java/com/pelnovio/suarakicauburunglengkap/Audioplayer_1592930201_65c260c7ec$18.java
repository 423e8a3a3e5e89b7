package com.pelnovio.suarakicauburunglengkap;

/**
 * Show minimal track info.
 */
final class Audioplayer_1592930201_65c260c7ec$18 implements Runnable {

    final Audioplayer_1592930201_65c260c7ec outer;
    final AudioItem item;

Audioplayer_1592930201_65c260c7ec$18(Audioplayer_1592930201_65c260c7ec outer, final AudioItem audioItem)  { this.outer = outer;
    item = audioItem;
}

    @Override
    public final void run() {
        // These are the same steps as the tag callback, but with empty tag fields. Here
        // resetPlayback runs before the fields are set.
        outer.removeDialog(3);
        Audioplayer_1592930201_65c260c7ec.clearTrackInfo(outer);

        Audioplayer_1592930201_65c260c7ec.resetPlayback(outer);

        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoSource = item.source;

        Audioplayer_1592930201_65c260c7ec.refreshTrackFields(outer);

        outer.trackInfoLoaded = true;

        outer.showDialog(2);
    }
}
