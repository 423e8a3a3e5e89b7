/*
 * Callback for loading track info for one AudioItem: on success it passes the activity, the item
 * and the loaded TrackInfo2 to handleLoadedTrack; on error it keeps the message in
 * activity.errorMessage only for codes -3 and -1 and ignores the others.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600704407_f097fd4348$16 implements TrackInfoLoader.LoadCallback {

	final Audioplayer_1600704407_f097fd4348 activity;
	final AudioItem item;

	Audioplayer_1600704407_f097fd4348$16(Audioplayer_1600704407_f097fd4348 paramAudioplayer_1600704407_f097fd4348, AudioItem paramAudioItem) {
		this.activity = paramAudioplayer_1600704407_f097fd4348;
		this.item = paramAudioItem;
	}

	@Override
	public final void onLoaded(TrackInfo2 paramTrackInfo2) {
		Audioplayer_1600704407_f097fd4348.handleLoadedTrack(this.activity, this.item, paramTrackInfo2);
	}

	@Override
	public final void onError(String message, int code) {
		if ((code == -3) || (code == -1)) {
			this.activity.errorMessage = message;
		}
	}

}
