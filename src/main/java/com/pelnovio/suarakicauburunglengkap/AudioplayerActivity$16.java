/*
 * Callback handed to AudioLoader for one AudioItem. A successful load passes the item and its
 * TrackInfo2 to AudioplayerActivity.handleLoadedTrack, and a failed load may store its message in
 * the activity's lastError field.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$16 implements AudioLoader.LoadCallback{
    final AudioplayerActivity activity;
    final AudioItem item;
     
    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(TrackInfo2 trackInfo2)
    {
        AudioplayerActivity.handleLoadedTrack(activity, item, trackInfo2);
    }
    
    @Override
    public final void onError(String message, int code)
    {
        // Only ERROR_UNREACHABLE and ERROR_READ keep their message; all other codes are ignored.
        if(code == AudioLoader.ERROR_UNREACHABLE || code == AudioLoader.ERROR_READ)
            activity.lastError = message;
    }
}
