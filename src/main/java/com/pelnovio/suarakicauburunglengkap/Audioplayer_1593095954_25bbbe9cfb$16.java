/*
 * Forwards a loaded track to the activity's handleLoadedTrack, and on failure keeps the message in
 * loadErrorMessage only for failure codes -3 and -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593095954_25bbbe9cfb$16 implements AudioLoader.LoadCallback {

    final Audioplayer_1593095954_25bbbe9cfb activity;

    final AudioItem item;

    Audioplayer_1593095954_25bbbe9cfb$16(Audioplayer_1593095954_25bbbe9cfb activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        Audioplayer_1593095954_25bbbe9cfb.handleLoadedTrack(activity, item, trackInfo);
    }

    @Override
    public final void onFailure(String message, int failureCode) {
        // Any other failure code is dropped without changing the activity's state.
        if (failureCode == -3 || failureCode == -1) {
            activity.loadErrorMessage = message;
        }
    }
}
