/*
 * Fills the activity's track fields for one AudioItem and shows dialog 2: the title and
 * description come from the item, artist, album and genre from the TrackInfo, and the comment is
 * always empty.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600704407_f097fd4348$17 implements TrackInfoCallback {

	final Audioplayer_1600704407_f097fd4348 activity;
	final AudioItem item;

	Audioplayer_1600704407_f097fd4348$17(Audioplayer_1600704407_f097fd4348 paramAudioplayer_1600704407_f097fd4348, AudioItem paramAudioItem) {
		this.activity = paramAudioplayer_1600704407_f097fd4348;
		this.item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo) {
		this.activity.removeDialog(3);
		Audioplayer_1600704407_f097fd4348.clearTrackInfo(this.activity);

		this.activity.trackTitle = this.item.title;
		// A null TrackInfo still opens the dialog, with artist, album and genre set to empty
		// strings.
		if (paramTrackInfo != null) {
			this.activity.trackArtist = paramTrackInfo.artist;
			this.activity.trackAlbum = paramTrackInfo.album;
			this.activity.trackGenre = paramTrackInfo.genre;
		} else {
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackGenre = "";
		}
		this.activity.trackComment = "";
		this.activity.trackDescription = this.item.description;
		Audioplayer_1600704407_f097fd4348.refreshTrackFields(this.activity);
		this.activity.showTrackInfo = true;
    // resetPlayback runs after the fields are refreshed and the flag is set, but before dialog 2
    // is shown.
    Audioplayer_1600704407_f097fd4348.resetPlayback(this.activity);

		this.activity.showDialog(2);
	}

}
