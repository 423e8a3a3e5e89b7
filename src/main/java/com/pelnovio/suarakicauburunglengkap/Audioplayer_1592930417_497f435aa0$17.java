/*
 * Fills the outer object's info fields from the track info and the item, then removes dialog 3 and
 * shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1592930417_497f435aa0$17 implements TrackInfoCallback {
	final Audioplayer_1592930417_497f435aa0 outer;

	final AudioItem item;

	Audioplayer_1592930417_497f435aa0$17(final Audioplayer_1592930417_497f435aa0 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		Audioplayer_1592930417_497f435aa0.clearTrackInfo(this.outer);
		this.outer.infoTitle = this.item.title;
		// A null trackInfo is allowed: artist, album and year fall back to empty strings.
		if (trackInfo != null) {
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoYear = trackInfo.year;
		}
		else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoYear = "";
		}
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		// refreshTrackFields runs only after every info field is set, so it sees this item's
		// values.
		Audioplayer_1592930417_497f435aa0.refreshTrackFields(this.outer);
		this.outer.infoDialogShown = true;
		Audioplayer_1592930417_497f435aa0.resetPlayback(this.outer);
		this.outer.showDialog(2);
	}
}
