package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$18
    implements Runnable
{

    AudioplayerActivity$18(AudioplayerActivity mainactivity, AudioItem audioitem)
    {
        this$0 = mainactivity;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        // Same result as the info callback with no track info, except that playback is reset
        // before the fields are filled.
        this$0.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(this$0);
        AudioplayerActivity.resetPlayback(this$0);
        this$0.title = val$item.title;
        this$0.artist = "";
        this$0.album = "";
        this$0.genre = "";
        this$0.description = "";
        this$0.path = val$item.path;
        AudioplayerActivity.refreshTrackFields(this$0);
        this$0.infoLoaded = true;
        this$0.showDialog(2);
    }

    final AudioplayerActivity this$0;
    final AudioItem val$item;
}
