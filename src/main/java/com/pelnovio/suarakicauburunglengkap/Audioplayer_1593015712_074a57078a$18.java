package com.pelnovio.suarakicauburunglengkap;

/**
 * Fallback that shows dialog 2 with only the item's title and description, all other fields blank.
 */
final class Audioplayer_1593015712_074a57078a$18 implements Runnable {
	final Audioplayer_1593015712_074a57078a this$0;
	final AudioItem val$a;

	Audioplayer_1593015712_074a57078a$18(Audioplayer_1593015712_074a57078a activity,
			AudioItem item) {
		this$0 = activity;
		val$a = item;
	}

	@Override
	public final void run() {
		// Removes dialog 3 first, as the info callback does.
		this$0.removeDialog(3);
		Audioplayer_1593015712_074a57078a.access$5300(this$0);
		Audioplayer_1593015712_074a57078a.access$5500(this$0);
		this$0.trackInfoTitle = val$a.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoGenre = "";
		this$0.trackInfoComment = "";
		this$0.trackInfoDescription = val$a.description;
		Audioplayer_1593015712_074a57078a.access$5100(this$0);
		this$0.showTrackInfo = true;
		this$0.showDialog(2);
	}
}
