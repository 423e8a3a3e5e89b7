package com.pelnovio.suarakicauburunglengkap;

/**
 * Fallback with no track info: it shows dialog 2 with just the item's title and path.
 */
final class Audioplayer_1593090007_17d021f08f$18 implements Runnable {
	
	final AudioItem audioItem;
	
	final Audioplayer_1593090007_17d021f08f this$0;

	Audioplayer_1593090007_17d021f08f$18(Audioplayer_1593090007_17d021f08f audioplayer_1593090007_17d021f08f, AudioItem audioItem) {
		this.this$0 = audioplayer_1593090007_17d021f08f;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1593090007_17d021f08f.access$5300(this$0);
		// access$5500 runs here before the fields are set and before trackInfoReady, unlike the
		// order in $17.
		Audioplayer_1593090007_17d021f08f.access$5500(this$0);
		this$0.trackTitle = this.audioItem.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackDetails = "";
		this$0.trackNotes = "";
		this$0.trackPath = this.audioItem.path;
		Audioplayer_1593090007_17d021f08f.access$5100(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}
