/*
 * Handles a track-info reply for one AudioItem: it removes dialog 3, cancels the pending request,
 * fills the outer player's info fields, refreshes the views and player state, then shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593016292_5bd242e36a$17 implements InfoCallback {
    final Audioplayer_1593016292_5bd242e36a outer;
    final AudioItem item;

    Audioplayer_1593016292_5bd242e36a$17(Audioplayer_1593016292_5bd242e36a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.cancelTrackInfoRequest();
        outer.infoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and genre empty; the title
        // and description always come from the item.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.updateTrackInfoViews();
        outer.trackInfoShown = true;
        outer.refreshPlayerState();
        outer.showDialog(2);
    }
}
