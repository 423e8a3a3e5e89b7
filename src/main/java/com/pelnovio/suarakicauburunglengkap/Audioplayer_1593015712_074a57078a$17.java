/*
 * Fills the activity's track-info fields from the item and an optional TrackInfo. It then
 * refreshes the fields, sets showTrackInfo and resets playback, and finally shows dialog 2 after
 * dialog 3 has been removed.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593015712_074a57078a$17 implements InfoCallback {
	final Audioplayer_1593015712_074a57078a activity;
	final AudioItem item;

	Audioplayer_1593015712_074a57078a$17(Audioplayer_1593015712_074a57078a activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Audioplayer_1593015712_074a57078a.clearTrackInfo(activity);
		activity.trackInfoTitle = item.title;
		// A null info gives empty strings, not nulls, for artist, album and genre.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoGenre = info.genre;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoGenre = "";
		}
		// The comment is always cleared, and the description always comes from the item, whatever
		// info holds.
		activity.trackInfoComment = "";
		activity.trackInfoDescription = item.description;
		Audioplayer_1593015712_074a57078a.refreshTrackFields(activity);
		activity.showTrackInfo = true;
		Audioplayer_1593015712_074a57078a.resetPlayback(activity);
		activity.showDialog(2);
	}
}
