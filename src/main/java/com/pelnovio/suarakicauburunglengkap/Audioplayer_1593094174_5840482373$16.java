/*
 * Load callback for one AudioItem: a loaded track goes to the activity's handleLoadedTrack, and an
 * error with code -3 or -1 stores its message in trackErrorMessage.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593094174_5840482373$16 implements AudioLoader.LoadCallback {

    final Audioplayer_1593094174_5840482373 activity;
    final AudioItem item;

    Audioplayer_1593094174_5840482373$16(Audioplayer_1593094174_5840482373 audioplayer_1593094174_5840482373, AudioItem audioitem) {
        activity = audioplayer_1593094174_5840482373;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(TrackData tk_info) {
        Audioplayer_1593094174_5840482373.handleLoadedTrack(activity, item, tk_info);
    }

    @Override
    public final void onLoadError(String errMsg, int errCode) {
        // Any other error code is ignored and leaves trackErrorMessage as it was.
        if (errCode == -3 ||
                errCode == -1) {
            activity.trackErrorMessage = errMsg;
        }
    }
}
