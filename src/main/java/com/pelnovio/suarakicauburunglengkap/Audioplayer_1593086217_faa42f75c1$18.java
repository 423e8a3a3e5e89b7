/*
 * Runnable bound to one AudioItem that sets up playback with only the item's title and file name,
 * clearing artist, album, genre and details. It restarts the progress monitor before filling these
 * fields, then initialises the player and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593086217_faa42f75c1$18 implements Runnable {

    Audioplayer_1593086217_faa42f75c1$18(Audioplayer_1593086217_faa42f75c1 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.stopProgressMonitorAsync();
        outer.startProgressMonitorAsync();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackDetails = "";
        outer.trackFile = item.fileName;
        outer.initMediaPlayer();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

    private final Audioplayer_1593086217_faa42f75c1 outer;
    private final AudioItem item;
}
