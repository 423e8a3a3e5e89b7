package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600703506_f4972d4b54$17 implements TrackInfoCallback {
    final Audioplayer_1600703506_f4972d4b54 this$0;
    final AudioItem item;

    Audioplayer_1600703506_f4972d4b54$17(Audioplayer_1600703506_f4972d4b54 audioplayer_1600703506_f4972d4b54, AudioItem audioitem) {
        this$0 = audioplayer_1600703506_f4972d4b54;
        item = audioitem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. Blanking the fields for a null trackinfo stops
     * values from an earlier track being shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Audioplayer_1600703506_f4972d4b54.access$5300(this$0);
        this$0.infoTitle = item.title;
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        // infoComment is always cleared, even when trackinfo is present.
        this$0.infoComment = "";
        this$0.infoFileName = item.fileName;
        Audioplayer_1600703506_f4972d4b54.access$5100(this$0);
        // Set before showDialog(2), so the flag is already true when the dialog is built.
        this$0.trackInfoShown = true;
        Audioplayer_1600703506_f4972d4b54.access$5500(this$0);
        this$0.showDialog(2);
    }
}
