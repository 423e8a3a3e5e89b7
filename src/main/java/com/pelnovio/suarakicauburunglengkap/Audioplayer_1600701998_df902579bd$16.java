package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600701998_df902579bd$16 implements AudioItemResolver.ResultListener {
    final Audioplayer_1600701998_df902579bd outer$1;
    final AudioItem val$item;

    Audioplayer_1600701998_df902579bd$16(Audioplayer_1600701998_df902579bd activity, AudioItem audioItem) {
        this.outer$1 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onErrorReceived(String resolvedUrl, int errorResId) {
        // Only codes -3 and -1 record the URL as failed; any other code leaves failedUrl
        // unchanged.
        if (errorResId == -3 || errorResId == -1) {
            outer$1.failedUrl = resolvedUrl;
        }
    }

    @Override
    public final void onAudioDataReceived(TrackData data) {
        outer$1.handleAudioData(val$item, data);
    }
}
