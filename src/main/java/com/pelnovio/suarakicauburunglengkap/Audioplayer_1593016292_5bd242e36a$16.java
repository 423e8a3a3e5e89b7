/*
 * Passes an AudioItemResolver result for one AudioItem to the outer player: loaded track data goes
 * to onTrackDataLoaded with the item it was asked for, and a failure stores its message only for
 * status codes -3 and -1, dropping the others.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593016292_5bd242e36a$16 implements AudioItemResolver.ResultListener {
    final Audioplayer_1593016292_5bd242e36a outer;
    final AudioItem item;

    Audioplayer_1593016292_5bd242e36a$16(Audioplayer_1593016292_5bd242e36a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackData trackData) {
        outer.onTrackDataLoaded(item, trackData);
    }

    @Override
    public final void onFailure(String message, int statusCode) {
        if (statusCode == -3 || statusCode == -1)
            outer.lastErrorMessage = message;
    }
}
