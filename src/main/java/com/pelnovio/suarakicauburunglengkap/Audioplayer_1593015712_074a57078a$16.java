/*
 * Passes a resolved track to the activity's handleLoadedTrack; on an error it stores the info text
 * in trackInfoError, but only when status is -3 or -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593015712_074a57078a$16 implements AudioItemResolver.ResultListener {
	final Audioplayer_1593015712_074a57078a activity;
	final AudioItem item;

	Audioplayer_1593015712_074a57078a$16(Audioplayer_1593015712_074a57078a activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackData(TrackData track) {
		Audioplayer_1593015712_074a57078a.handleLoadedTrack(activity, item, track);
	}

	@Override
	public final void onError(String info, int status) {
		// Any other status leaves the previous trackInfoError value in place.
		if (status == -3 || status == -1) {
			activity.trackInfoError = info;
		}
	}
}
