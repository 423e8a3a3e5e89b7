/*
 * Fills the Audioplayer's track info fields from a lookup result: it removes dialog 3, clears the
 * old info, sets the fields, resets playback and then shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class TrackInfoResultListener
implements TrackInfoCallback {

    final Audioplayer owner;
    final AudioItem item;

    TrackInfoResultListener(Audioplayer audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        owner.removeDialog(3);
        Audioplayer.clearTrackInfo(owner);
        owner.infoTitle = item.title;
        // A null track leaves artist, album and year empty, while title and description always
        // come from the AudioItem.
        if (track != null) {
            owner.infoArtist = track.artist;
            owner.infoAlbum = track.album;
            owner.infoYear = track.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer.refreshTrackFields(owner);
        owner.infoAvailable = true;
        Audioplayer.resetPlayback(owner);
        owner.showDialog(2);
    }
}
