package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$16 implements AudioLoader.LoadCallback{
    final AudioplayerActivity this$0;
    final AudioItem val$item;
     
    AudioplayerActivity$16(AudioplayerActivity wrapper, AudioItem item)
    {
        this.this$0 = wrapper;
        val$item = item;
    }
    
    @Override
    public final void onLoaded(TrackInfo2 trackinfo2)
    {
        AudioplayerActivity.handleLoadedTrack(this$0, val$item, trackinfo2);
    }
    
    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 keep their message in lastError; all other codes are ignored.
        if(i == -3 || i == -1)
            this$0.lastError = s;
    }
}
