package com.pelnovio.suarakicauburunglengkap;

/**
 * Load callback for one track. A loaded track is passed on together with the track that was
 * requested.
 */
final class AudioplayerActivity$16 implements TrackLoader.LoadCallback {
    final AudioplayerActivity this$0;
    final AudioItem val$track;

    AudioplayerActivity$16(AudioplayerActivity this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$track = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        AudioplayerActivity.access$3300(this.this$0,this.val$track,loadedTrack);
    }

    @Override
    public final void onError(String error, int errorCode) {
        // Only codes -3 and -1 record the message. Any other code leaves trackLoadError unchanged.
        if(errorCode == -3 || errorCode == -1) {
            this.this$0.trackLoadError = error;
        }
    }
}
