/*
 * Fills the activity's track fields from the returned TrackInfo, using the item's own title and
 * path, then resets playback and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593090007_17d021f08f$17 implements InfoCallback {
	
	final AudioItem audioItem;
	
	final Audioplayer_1593090007_17d021f08f activity;

	Audioplayer_1593090007_17d021f08f$17(Audioplayer_1593090007_17d021f08f audioplayer_1593090007_17d021f08f, AudioItem audioItem) {
		this.activity = audioplayer_1593090007_17d021f08f;
		this.audioItem = audioItem;
	}

	@Override
	public final void onInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed and old info cleared first, so no field from an earlier track
		// survives.
		activity.removeDialog(3);
		Audioplayer_1593090007_17d021f08f.clearTrackInfo(activity);
		activity.trackTitle = this.audioItem.title;
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackDetails = trackInfo.details;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackDetails = "";
		}
		activity.trackNotes = "";
		activity.trackPath = this.audioItem.path;
		Audioplayer_1593090007_17d021f08f.refreshTrackFields(activity);
		// trackInfoReady is set only after every field and refreshTrackFields, and before resetPlayback and
		// showDialog(2).
		activity.trackInfoReady = true;
		Audioplayer_1593090007_17d021f08f.resetPlayback(activity);
		activity.showDialog(2);
	}
}
