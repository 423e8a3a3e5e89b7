package com.pelnovio.suarakicauburunglengkap;

/**
 * Passes loaded track info on to the activity through access$3300.
 */
final class AudioplayerActivity$16 implements TrackInfoLoader.LoadCallback {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$16(AudioplayerActivity this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        AudioplayerActivity.access$3300(this$0, val$item, trackInfo);
    }

    @Override
    public final void onError(String error, int code) {
        // Only codes -3 and -1 record the error text; any other code is ignored.
        switch (code) {
            case -3: // fall through
            case -1:
                this$0.trackInfoError = error;
                break;
        }
    }
}
