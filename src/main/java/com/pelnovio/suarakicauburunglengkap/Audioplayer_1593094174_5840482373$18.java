package com.pelnovio.suarakicauburunglengkap;

/**
 * This gives the same result as a null trackinfo in $17: the item's title and description with
 * blank artist, album and genre.
 */
final class Audioplayer_1593094174_5840482373$18 implements Runnable {

    final Audioplayer_1593094174_5840482373 this$0;
    final AudioItem val$item;

    Audioplayer_1593094174_5840482373$18(Audioplayer_1593094174_5840482373 audioplayer_1593094174_5840482373, AudioItem audioitem) {
        this$0 = audioplayer_1593094174_5840482373;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1593094174_5840482373.access$5300(this$0);
        // Here access$5500 runs before the info fields are set.
        Audioplayer_1593094174_5840482373.access$5500(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1593094174_5840482373.access$5100(this$0);
        this$0.infoDialogReady = true;
        this$0.showDialog(2);
    }
}
