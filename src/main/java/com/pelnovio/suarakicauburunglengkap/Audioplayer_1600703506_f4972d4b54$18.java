package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600703506_f4972d4b54$18 implements Runnable {
    final Audioplayer_1600703506_f4972d4b54 this$0;
    final AudioItem item;

    Audioplayer_1600703506_f4972d4b54$18(Audioplayer_1600703506_f4972d4b54 audioplayer_1600703506_f4972d4b54, AudioItem audioitem) {
        this$0 = audioplayer_1600703506_f4972d4b54;
        item = audioitem;
    }

    /**
     * Shows dialog 2 with only the item's title and file name, like a null trackinfo. Here
     * access$5500 runs before the fields are filled, not after as in the track-info callback.
     */
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1600703506_f4972d4b54.access$5300(this$0);
        Audioplayer_1600703506_f4972d4b54.access$5500(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoFileName = item.fileName;
        Audioplayer_1600703506_f4972d4b54.access$5100(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
