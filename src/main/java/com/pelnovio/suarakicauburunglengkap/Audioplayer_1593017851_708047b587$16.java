/*
 * Passes an audio load result for one item back to the activity: success goes to
 * handleLoadedTrack, and only error codes -3 and -1 are kept in lastError, while other errors are
 * dropped.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593017851_708047b587$16 implements AudioLoader.LoadCallback 
{
	final Audioplayer_1593017851_708047b587 outer;
	final AudioItem item;

    Audioplayer_1593017851_708047b587$16(Audioplayer_1593017851_708047b587 outerActivity, AudioItem audioItem)
    {
		outer = outerActivity;
		item = audioItem;
	}
	
	@Override
	public final void onLoaded(TrackMetadata trackInfo)
	{
		Audioplayer_1593017851_708047b587.handleLoadedTrack(outer, item, trackInfo);
	}
	
	@Override
	public final void onError(String error, int errorCode)
	{
		if (errorCode == -3 || errorCode == -1)
			outer.lastError = error;
	}
}
