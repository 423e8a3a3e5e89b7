/*
 * Forwards a track-info loader's outcome to AudioplayerActivity together with the item it was
 * created for. On failure, only error codes -1 and -3 are kept, with their text stored in
 * trackInfoError.
 */
package com.pelnovio.suarakicauburunglengkap;

/**
 * Passes loaded track info on to the activity through handleLoadedTrack.
 */
final class AudioplayerActivity$16 implements TrackInfoLoader.LoadCallback {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        AudioplayerActivity.handleLoadedTrack(activity, item, trackInfo);
    }

    @Override
    public final void onError(String error, int code) {
        // Any other code leaves trackInfoError as it was, and no other activity state changes.
        switch (code) {
            case -3: // fall through
            case -1:
                activity.trackInfoError = error;
                break;
        }
    }
}
