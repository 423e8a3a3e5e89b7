/*
 * Handles the result of resolving one audio item for the activity. A resolved track goes to the
 * activity's static playResolvedTrack together with the item, while an error only records its
 * message.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593085323_1f953df115$16 implements AudioItemResolver.ResultListener {
    final Audioplayer_1593085323_1f953df115 activity;
    final AudioItem item;

    Audioplayer_1593085323_1f953df115$16(
            Audioplayer_1593085323_1f953df115 enclosing,
            AudioItem audioItem) {
        this.activity = enclosing;
        item = audioItem;
    }

    @Override
    public final void onResolved(final TrackData trackData) {
        Audioplayer_1593085323_1f953df115.playResolvedTrack(activity, item, trackData);
    }

    @Override
    public final void onError(final String msg, final int code) {
        // Only codes -3 and -1 store the message in errorMessage; any other code is dropped and
        // leaves the previous message in place.
        switch (code) {
            case -3: {
                activity.errorMessage
                        = msg;
                break;
            }
            case -1: {
                activity.errorMessage
                        = msg;
                break;
            }
            default: {
                break;
            }
        }
    }
}
