/*
 * Callback bound to one AudioItem that, once track info arrives, removes dialog 3, stops the
 * progress monitor, fills the activity's track fields, initialises the media player, marks the
 * track info ready, restarts the monitor and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593086217_faa42f75c1$17 implements TrackInfoCallback {

    Audioplayer_1593086217_faa42f75c1$17(Audioplayer_1593086217_faa42f75c1 audioplayer_1593086217_faa42f75c1, AudioItem audioItem) {
        this.outer = audioplayer_1593086217_faa42f75c1;

        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo musicinfo) {

        outer.removeDialog(3);
        outer.stopProgressMonitorAsync();
        outer.trackTitle = item.title;

        // With null info, artist, album and genre are set to empty strings, so no value from the
        // previous track remains.
        if (musicinfo != null) {
            outer.trackArtist = musicinfo.artist;
            outer.trackAlbum = musicinfo.album;
            outer.trackGenre = musicinfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }

        outer.trackDetails = "";
        outer.trackFile = item.fileName;

        outer.initMediaPlayer();

        outer.trackInfoReady = true;
        outer.startProgressMonitorAsync();
        outer.showDialog(2);

    }

    private final Audioplayer_1593086217_faa42f75c1 outer;
    private final AudioItem item;
}
