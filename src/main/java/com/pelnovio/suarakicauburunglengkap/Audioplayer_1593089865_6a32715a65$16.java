/*
 * Load callback for one AudioItem. A loaded track is passed with the item to the activity's static
 * handleLoadedTrack. On error, the message is kept on the activity only for codes -3 and -1, and
 * other codes are ignored.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593089865_6a32715a65$16 implements AudioLoader.LoadCallback {
    final Audioplayer_1593089865_6a32715a65 activity;
    final AudioItem audioItem;

    Audioplayer_1593089865_6a32715a65$16(Audioplayer_1593089865_6a32715a65 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(LoadedAudio loadedAudio) {
        Audioplayer_1593089865_6a32715a65.handleLoadedTrack(this.activity, this.audioItem, loadedAudio);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.activity.loadErrorMessage = message;
        }
    }
}
