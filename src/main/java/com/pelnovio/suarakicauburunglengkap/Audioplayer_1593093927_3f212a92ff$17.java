/*
 * Fills the owner's info fields from the track info for the stored item, then sets trackInfoReady
 * and replaces dialog 3 with dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593093927_3f212a92ff$17 implements TrackInfoCallback {
    Audioplayer_1593093927_3f212a92ff$17(Audioplayer_1593093927_3f212a92ff enclosing, AudioItem item) {
        owner = enclosing;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1593093927_3f212a92ff.clearTrackInfo(owner);
        owner.infoTitle = item.title;
        // A null trackInfo still leads to the dialog, with empty artist, album and genre; the
        // comment is always empty, and title and location come from the item.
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
        owner.infoLocation = item.location;
        Audioplayer_1593093927_3f212a92ff.refreshTrackFields(owner);
        owner.trackInfoReady = true;
        // Playback is reset after the fields are refreshed, whereas the runnable that has no track
        // info resets before filling them.
        Audioplayer_1593093927_3f212a92ff.resetPlayback(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1593093927_3f212a92ff owner;
    final AudioItem item;
}
