package com.pelnovio.suarakicauburunglengkap;

/**
 * Passes the loaded track on to the activity and keeps the message of errors with code -3 or -1.
 */
final class Audioplayer_1593012082_431a31de34$16 implements AudioLoader.LoadCallback {
	final Audioplayer_1593012082_431a31de34 audioplayer_1593012082_431a31de34;
	
	final AudioItem item;
	
	Audioplayer_1593012082_431a31de34$16(Audioplayer_1593012082_431a31de34 activity, AudioItem item) {
		audioplayer_1593012082_431a31de34 = activity;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(TrackInfo2 track)
	{
		audioplayer_1593012082_431a31de34.handleLoadedTrack(audioplayer_1593012082_431a31de34, item, track);
	}
	
	@Override
	public final void onError(String error, int errorCode) 
	{
		// Only codes -3 and -1 keep their message in loadError. Any other code leaves loadError
		// unchanged.
		if (errorCode == -3 || errorCode == -1) {
			audioplayer_1593012082_431a31de34.loadError = error;
		}
	}
}
