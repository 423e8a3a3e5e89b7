/*
 * Resolver callback bound to one activity and audio item: a result goes to the activity's
 * handleLoadedTrack with that item, and an error's message is kept for display.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593090007_17d021f08f$16 implements AudioItemResolver.ResultListener {
	
	final AudioItem audioItem;
	
	final Audioplayer_1593090007_17d021f08f activity;

	Audioplayer_1593090007_17d021f08f$16(Audioplayer_1593090007_17d021f08f audioplayer_1593090007_17d021f08f, AudioItem audioItem) {
		this.activity = audioplayer_1593090007_17d021f08f;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(TrackData trackData) {
		Audioplayer_1593090007_17d021f08f.handleLoadedTrack(activity, this.audioItem, trackData);
	}

	@Override
	public final void onError(String message, int taskId) {
		// Only task ids -3 and -1 record the message. Other errors are dropped and leave
		// trackInfoError as it was.
		if (taskId == -3 || taskId == -1) {
			activity.trackInfoError = message;
		}
	}
}
