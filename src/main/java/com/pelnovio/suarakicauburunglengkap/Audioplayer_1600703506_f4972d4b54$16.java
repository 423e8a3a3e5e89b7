/*
 * Load callback bound to one activity and item: it passes a loaded result to the activity's static
 * handleLoadedTrack and records the error message for two specific codes.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600703506_f4972d4b54$16 implements AudioLoader.LoadCallback {
    final Audioplayer_1600703506_f4972d4b54 activity;
    final AudioItem item;

    Audioplayer_1600703506_f4972d4b54$16(Audioplayer_1600703506_f4972d4b54 audioplayer_1600703506_f4972d4b54, AudioItem audioitem)
    {
        activity = audioplayer_1600703506_f4972d4b54;
        item = audioitem;
    }

    @Override
    public final void onLoaded(AudioLoadResult result)
    {
        Audioplayer_1600703506_f4972d4b54.handleLoadedTrack(activity, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message in loadErrorMessage; any other code is ignored.
        if (code != (-3) && code != (-1))
        {
            return;
        } else
        {
            activity.loadErrorMessage = message;
            return;
        }
    }
}
