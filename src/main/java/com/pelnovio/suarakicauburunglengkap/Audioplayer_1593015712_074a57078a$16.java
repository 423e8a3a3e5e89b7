package com.pelnovio.suarakicauburunglengkap;

/**
 * Result listener that captures the activity and the item whose track data was requested.
 */
final class Audioplayer_1593015712_074a57078a$16 implements AudioItemResolver.ResultListener {
	final Audioplayer_1593015712_074a57078a this$0;
	final AudioItem val$a;

	Audioplayer_1593015712_074a57078a$16(Audioplayer_1593015712_074a57078a activity,
			AudioItem item) {
		this$0 = activity;
		val$a = item;
	}

	@Override
	public final void onTrackData(TrackData track) {
		Audioplayer_1593015712_074a57078a.access$3300(this$0, val$a, track);
	}

	@Override
	public final void onError(String info, int status) {
		// Only statuses -3 and -1 store the message in trackInfoError; any other status is
		// ignored.
		if (status == -3 || status == -1) {
			this$0.trackInfoError = info;
		}
	}
}
