package com.pelnovio.suarakicauburunglengkap;

/**
 * Callback that replaces dialog 3 with dialog 2 once the track details are filled in.
 */
final class Audioplayer_1593090007_17d021f08f$17 implements InfoCallback {
	
	final AudioItem audioItem;
	
	final Audioplayer_1593090007_17d021f08f this$0;

	Audioplayer_1593090007_17d021f08f$17(Audioplayer_1593090007_17d021f08f audioplayer_1593090007_17d021f08f, AudioItem audioItem) {
		this.this$0 = audioplayer_1593090007_17d021f08f;
		this.audioItem = audioItem;
	}

	@Override
	public final void onInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		Audioplayer_1593090007_17d021f08f.access$5300(this$0);
		this$0.trackTitle = this.audioItem.title;
		// A null trackInfo leaves the artist, album and details fields empty rather than null.
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackDetails = trackInfo.details;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackDetails = "";
		}
		this$0.trackNotes = "";
		this$0.trackPath = this.audioItem.path;
		Audioplayer_1593090007_17d021f08f.access$5100(this$0);
		// trackInfoReady is set only after every field and access$5100, and before access$5500 and
		// showDialog(2).
		this$0.trackInfoReady = true;
		Audioplayer_1593090007_17d021f08f.access$5500(this$0);
		this$0.showDialog(2);
	}
}
