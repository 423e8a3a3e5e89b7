/*
 * Fills the track fields using only the audio item's title and path, with every other field empty,
 * then marks the info ready and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593090007_17d021f08f$18 implements Runnable {
	
	final AudioItem audioItem;
	
	final Audioplayer_1593090007_17d021f08f activity;

	Audioplayer_1593090007_17d021f08f$18(Audioplayer_1593090007_17d021f08f audioplayer_1593090007_17d021f08f, AudioItem audioItem) {
		this.activity = audioplayer_1593090007_17d021f08f;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1593090007_17d021f08f.clearTrackInfo(activity);
		// resetPlayback runs here before the fields are set and before trackInfoReady, unlike the
		// order in $17.
		Audioplayer_1593090007_17d021f08f.resetPlayback(activity);
		activity.trackTitle = this.audioItem.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackDetails = "";
		activity.trackNotes = "";
		// No TrackInfo is involved here, so the path and title are the only real data shown.
		activity.trackPath = this.audioItem.path;
		Audioplayer_1593090007_17d021f08f.refreshTrackFields(activity);
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
