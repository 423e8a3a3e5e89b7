package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$17
    implements TrackInfoCallback
{

    AudioplayerActivity$17(AudioplayerActivity mainactivity, AudioItem audioitem)
    {
        this$0 = mainactivity;
        val$item = audioitem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(this$0);
        // Title and path always come from the item. A null trackinfo leaves artist, album and
        // genre empty, not null.
        this$0.title = val$item.title;
        if(trackinfo != null)
        {
            this$0.artist = trackinfo.artist;
            this$0.album = trackinfo.album;
            this$0.genre = trackinfo.genre;
        } else
        {
            this$0.artist = "";
            this$0.album = "";
            this$0.genre = "";
        }
        this$0.description = "";
        this$0.path = val$item.path;
        AudioplayerActivity.refreshTrackFields(this$0);
        // Set before resetPlayback and before the dialog is shown, so both see the info as loaded.
        this$0.infoLoaded = true;
        AudioplayerActivity.resetPlayback(this$0);
        this$0.showDialog(2);
    }

    final AudioplayerActivity this$0;
    final AudioItem val$item;
}
