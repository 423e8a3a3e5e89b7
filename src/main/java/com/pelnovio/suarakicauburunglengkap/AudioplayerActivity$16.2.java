/*
 * Receives the result of loading one track. A successful load goes, with the activity and the
 * requested track, to handleLoadedTrack.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$16 implements TrackLoader.LoadCallback {
    final AudioplayerActivity activity;
    final AudioItem track;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.track = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        AudioplayerActivity.handleLoadedTrack(this.activity,this.track,loadedTrack);
    }

    @Override
    public final void onError(String error, int errorCode) {
        // Only codes -3 and -1 store the message. Any other code leaves trackLoadError at its
        // earlier value.
        if(errorCode == -3 || errorCode == -1) {
            this.activity.trackLoadError = error;
        }
    }
}
