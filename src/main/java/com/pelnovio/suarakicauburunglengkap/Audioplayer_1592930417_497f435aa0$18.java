/*
 * Fills the outer object's info fields from the item alone, with artist, album, year and comment
 * empty, then shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1592930417_497f435aa0$18 implements Runnable {
	final Audioplayer_1592930417_497f435aa0 outer;

	final AudioItem item;

	Audioplayer_1592930417_497f435aa0$18(final Audioplayer_1592930417_497f435aa0 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1592930417_497f435aa0.clearTrackInfo(this.outer);
		// Unlike the track-info callback, playback is reset here before the fields are set rather
		// than after.
		Audioplayer_1592930417_497f435aa0.resetPlayback(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoYear = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1592930417_497f435aa0.refreshTrackFields(this.outer);
		this.outer.infoDialogShown = true;
		this.outer.showDialog(2);
	}
}
