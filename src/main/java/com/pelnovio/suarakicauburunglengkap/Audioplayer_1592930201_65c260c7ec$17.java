/*
 * Callback that, once tag info arrives for an item, fills the outer activity's info fields,
 * refreshes them, resets playback and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

/**
 * Fills in the track info from the loaded tags, or leaves the tag fields
 * empty, and shows the track info dialog.
 */
final class Audioplayer_1592930201_65c260c7ec$17 implements TrackInfoCallback {

    final Audioplayer_1592930201_65c260c7ec outer;
    final AudioItem item;

Audioplayer_1592930201_65c260c7ec$17(Audioplayer_1592930201_65c260c7ec outer, final AudioItem audioItem) { this.outer = outer;
    item = audioItem;
}

	@Override
	public final void onTrackInfo(TrackInfo i) {

        outer.removeDialog(3);
        Audioplayer_1592930201_65c260c7ec.clearTrackInfo(outer);

        outer.infoTitle = item.title;
        // A null result still opens the dialog; only the artist, album and genre fields fall back
        // to empty strings.
        if (i != null) {
            outer.infoArtist = i.artist;
            outer.infoAlbum = i.album;
            outer.infoGenre = i.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoSource = item.source;

        Audioplayer_1592930201_65c260c7ec.refreshTrackFields(outer);

        outer.trackInfoLoaded = true;

        // Playback is reset only after the fields are filled and the loaded flag is set, just
        // before the dialog opens.
        Audioplayer_1592930201_65c260c7ec.resetPlayback(outer);
        
        outer.showDialog(2);
	}
}
