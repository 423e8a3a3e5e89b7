/*
 * Receives the result of an AudioLoader load for one AudioItem and passes it back to the
 * Audioplayer_1593016442_4bfb9ded7c activity.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593016442_4bfb9ded7c$16
implements AudioLoader.LoadCallback {
    final AudioItem item;
    final Audioplayer_1593016442_4bfb9ded7c activity;

    Audioplayer_1593016442_4bfb9ded7c$16(Audioplayer_1593016442_4bfb9ded7c audioplayer_1593016442_4bfb9ded7c, AudioItem audioItem) {
        this.activity = audioplayer_1593016442_4bfb9ded7c;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        Audioplayer_1593016442_4bfb9ded7c.handleLoadedTrack(this.activity, this.item, trackInfo2);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message in errorMessage, and both do the same; any other
        // code is ignored and leaves errorMessage as it was.
        if (code == -3) {
            this.activity.errorMessage = message;
            return;
        }
        if (code == -1) {
            this.activity.errorMessage = message;
        }
    }
}
