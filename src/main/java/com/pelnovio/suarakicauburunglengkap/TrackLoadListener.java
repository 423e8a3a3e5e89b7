/*
 * Passes a loaded track to Audioplayer.handleLoadedTrack with its item, and on error keeps the
 * message only for codes -3 and -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class TrackLoadListener
implements TrackInfoLoader.LoadCallback {

    final Audioplayer owner;
    final AudioItem item;

    TrackLoadListener(Audioplayer audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
    	Audioplayer.handleLoadedTrack(owner, item, trackInfo);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Any other code leaves trackInfoError as it was.
        if (errorCode == -3 || errorCode == -1)
            owner.trackInfoError = message;
    }
}
