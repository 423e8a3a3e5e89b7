/*
 * Load callback bound to one AudioItem. It passes the loaded track info and that item to the
 * activity's onTrackInfoLoaded. On error it stores the message in the activity only for codes -3
 * and -1 and ignores every other code.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593086217_faa42f75c1$16 implements AudioLoader.LoadCallback {

    Audioplayer_1593086217_faa42f75c1$16(Audioplayer_1593086217_faa42f75c1 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        outer.onTrackInfoLoaded(item, trackInfo);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1)
            outer.errorMessage = message;
    }

    private final Audioplayer_1593086217_faa42f75c1 outer;
    private final AudioItem item;
}
