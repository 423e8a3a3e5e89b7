/*
 * Passes the results of loading one AudioItem back to the owning activity.
 */
package com.pelnovio.suarakicauburunglengkap;

final class ItemLoadCallback implements AudioLoader.LoadCallback {
    final Audioplayer_1593011128_e980baa70e owner;
    final AudioItem item;

    ItemLoadCallback(Audioplayer_1593011128_e980baa70e activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public void onError(String error, int trackInfoCode) {
        // Only codes -3 and -1 store the message in loadError; any other code is ignored, and no
        // error path does more than that.
        switch (trackInfoCode) {
            case -3:
            case -1:
                this.owner.loadError = error;
                break;
        }
    }

    @Override
    public void onLoaded(AudioLoadResult result) {
        Audioplayer_1593011128_e980baa70e.handleLoadedTrack(this.owner, this.item, result);
    }
}
