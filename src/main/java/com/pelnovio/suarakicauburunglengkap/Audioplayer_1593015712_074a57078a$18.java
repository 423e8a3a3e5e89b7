/*
 * Does the same field setup as the TrackInfo callback, but with no info at all: only the title and
 * description come from the item, and every other text field is set to an empty string.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593015712_074a57078a$18 implements Runnable {
	final Audioplayer_1593015712_074a57078a activity;
	final AudioItem item;

	Audioplayer_1593015712_074a57078a$18(Audioplayer_1593015712_074a57078a activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1593015712_074a57078a.clearTrackInfo(activity);
		// Here playback is reset before the fields are filled, while the info callback resets it
		// only after setting showTrackInfo.
		Audioplayer_1593015712_074a57078a.resetPlayback(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoGenre = "";
		activity.trackInfoComment = "";
		activity.trackInfoDescription = item.description;
		Audioplayer_1593015712_074a57078a.refreshTrackFields(activity);
		activity.showTrackInfo = true;
		activity.showDialog(2);
	}
}
