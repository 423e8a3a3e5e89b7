/*
 * Runnable for one AudioItem that removes dialog 3 and opens dialog 2 with only the item's title
 * and description; artist, album, genre and comment are set to empty strings.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600704407_f097fd4348$18 implements Runnable {

	final Audioplayer_1600704407_f097fd4348 activity;
	final AudioItem item;

	Audioplayer_1600704407_f097fd4348$18(Audioplayer_1600704407_f097fd4348 paramAudioplayer_1600704407_f097fd4348, AudioItem paramAudioItem) {
		this.activity = paramAudioplayer_1600704407_f097fd4348;
		this.item = paramAudioItem;
	}

	@Override
	public final void run() {
		// Fills the same fields as the TrackInfoCallback with empty info. Here resetPlayback runs
		// before the fields are set, not after refreshTrackFields.
		this.activity.removeDialog(3);
		Audioplayer_1600704407_f097fd4348.clearTrackInfo(this.activity);
    Audioplayer_1600704407_f097fd4348.resetPlayback(this.activity);

		this.activity.trackTitle = this.item.title;
		this.activity.trackArtist = "";

		this.activity.trackAlbum = "";

		this.activity.trackGenre = "";
		this.activity.trackComment = "";
		this.activity.trackDescription = this.item.description;
		Audioplayer_1600704407_f097fd4348.refreshTrackFields(this.activity);
		// The flag is set before showDialog(2), so the dialog sees showTrackInfo as true.
		this.activity.showTrackInfo = true;

		this.activity.showDialog(2);
	}

}
