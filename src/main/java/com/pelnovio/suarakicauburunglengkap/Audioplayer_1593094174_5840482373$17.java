package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593094174_5840482373$17 implements TrackInfoCallback {

    final Audioplayer_1593094174_5840482373 this$0;
    final AudioItem val$item;

    Audioplayer_1593094174_5840482373$17(Audioplayer_1593094174_5840482373 audioplayer_1593094174_5840482373, AudioItem audioitem) {
        this$0 = audioplayer_1593094174_5840482373;
        val$item = audioitem;
    }

    @Override
    public final void onInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1593094174_5840482373.access$5300(this$0);
        // Title and description always come from the item, not from trackinfo.
        this$0.infoTitle = val$item.title;
        // A null trackinfo still shows the dialog, with artist, album and genre blank rather than
        // null.
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1593094174_5840482373.access$5100(this$0);
        // The ready flag is set before access$5500 and showDialog, a different order from $18.
        this$0.infoDialogReady = true;
        Audioplayer_1593094174_5840482373.access$5500(this$0);
        this$0.showDialog(2);
    }
}
