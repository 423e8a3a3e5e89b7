/*
 * Forwards one audio item's resolution results to the Audioplayer_1600701998_df902579bd activity,
 * pairing received track data with the item captured at construction.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600701998_df902579bd$16 implements AudioItemResolver.ResultListener {
    final Audioplayer_1600701998_df902579bd activity;
    final AudioItem item;

    Audioplayer_1600701998_df902579bd$16(Audioplayer_1600701998_df902579bd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onErrorReceived(String resolvedUrl, int errorResId) {
        // Only codes -3 and -1 record the URL; any other error code leaves failedUrl unchanged.
        if (errorResId == -3 || errorResId == -1) {
            activity.failedUrl = resolvedUrl;
        }
    }

    @Override
    public final void onAudioDataReceived(TrackData data) {
        activity.handleAudioData(item, data);
    }
}
