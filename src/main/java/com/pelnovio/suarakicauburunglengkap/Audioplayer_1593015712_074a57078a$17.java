package com.pelnovio.suarakicauburunglengkap;

/**
 * Callback that fills the activity's track-info fields for one item, then shows dialog 2.
 */
final class Audioplayer_1593015712_074a57078a$17 implements InfoCallback {
	final Audioplayer_1593015712_074a57078a this$0;
	final AudioItem val$a;

	Audioplayer_1593015712_074a57078a$17(Audioplayer_1593015712_074a57078a activity,
			AudioItem item) {
		this$0 = activity;
		val$a = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		Audioplayer_1593015712_074a57078a.access$5300(this$0);
		this$0.trackInfoTitle = val$a.title;
		// When info is null, artist, album and genre are set to empty strings, never left holding
		// the previous item's values.
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoGenre = info.genre;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoGenre = "";
		}
		this$0.trackInfoComment = "";
		// Title and description always come from the item, not from the returned info.
		this$0.trackInfoDescription = val$a.description;
		Audioplayer_1593015712_074a57078a.access$5100(this$0);
		this$0.showTrackInfo = true;
		Audioplayer_1593015712_074a57078a.access$5500(this$0);
		this$0.showDialog(2);
	}
}
