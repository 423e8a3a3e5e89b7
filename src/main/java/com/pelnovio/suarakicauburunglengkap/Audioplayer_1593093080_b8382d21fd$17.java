/*
 * Fills the player's track-info fields from the stored item and the returned TrackInfo, then shows
 * dialog 2 in place of dialog 3. Title and path always come from the item. Artist, album and genre
 * come from trackInfo, or are blank when it is null, and the comment field is always blank. The
 * fields are refreshed and showTrackInfo is set before resetPlayback runs and the dialog is shown.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593093080_b8382d21fd$17 implements TrackInfoCallback {
    final Audioplayer_1593093080_b8382d21fd audioplayer;
    final AudioItem item;

    Audioplayer_1593093080_b8382d21fd$17(final Audioplayer_1593093080_b8382d21fd audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1593093080_b8382d21fd.clearTrackInfo(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        // A null trackInfo still produces a dialog, with blank metadata rather than stale values
        // from an earlier track.
        if (trackInfo != null) {
            this.audioplayer.infoArtist = trackInfo.artist;
            this.audioplayer.infoAlbum = trackInfo.album;
            this.audioplayer.infoGenre = trackInfo.genre;
        }
        else {
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoAlbum = "";
            this.audioplayer.infoGenre = "";
        }
        this.audioplayer.infoComment = "";
        this.audioplayer.infoPath = this.item.path;
        Audioplayer_1593093080_b8382d21fd.refreshTrackFields(this.audioplayer);
        this.audioplayer.showTrackInfo = true;
        // Runs after every field is filled and flagged, and just before dialog 2 is shown.
        Audioplayer_1593093080_b8382d21fd.resetPlayback(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
