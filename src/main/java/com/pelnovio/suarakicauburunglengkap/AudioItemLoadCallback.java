/*
 * Receives the outcome of an AudioLoader request for one AudioItem: a loaded result goes to the
 * owner player's handleLoadedTrack, and an error only stores its message on the owner when the
 * response code is -3 or -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioItemLoadCallback implements AudioLoader.LoadCallback {
    final Audioplayer_1593018254_5970b5f7f2  owner;
    final AudioItem item;

    AudioItemLoadCallback(Audioplayer_1593018254_5970b5f7f2  owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 album) {
        Audioplayer_1593018254_5970b5f7f2.handleLoadedTrack(owner, item, album);
    }

    @Override
    public final void onError(String message, int responseCode) {
        if (responseCode == -3 || responseCode == -1) {
            owner.loadErrorMessage = message;
        }
    }
}
