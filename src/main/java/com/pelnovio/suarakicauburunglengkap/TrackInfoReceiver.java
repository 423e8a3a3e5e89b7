/*
 * Receives the track info for one AudioItem, fills the owner's info fields from it and shows
 * dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class TrackInfoReceiver implements TrackInfoCallback {
    final Audioplayer_1593011128_e980baa70e owner;
    final AudioItem item;

    TrackInfoReceiver(Audioplayer_1593011128_e980baa70e activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1593011128_e980baa70e.clearTrackInfo(owner);
        owner.infoTitle = this.item.title;
        // A null trackInfo still shows the dialog, with artist, album and genre empty; title and
        // path always come from the item, and comment is always empty.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoPath = this.item.path;
        Audioplayer_1593011128_e980baa70e.refreshTrackFields(owner);
        owner.infoDialogShown = true;
        // Unlike EmptyTrackInfoRunnable, resetPlayback runs after the fields are refreshed rather
        // than before.
        Audioplayer_1593011128_e980baa70e.resetPlayback(owner);
        owner.showDialog(2);
    }
}
