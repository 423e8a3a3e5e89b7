package com.pelnovio.suarakicauburunglengkap;

/**
 * Fallback that ends like the null case of the TrackInfoCallback: only title and description come
 * from the item, and the tag fields are emptied.
 */
final class Audioplayer_1593095954_25bbbe9cfb$18 implements Runnable {

    final Audioplayer_1593095954_25bbbe9cfb this$0;

    final AudioItem item;

    Audioplayer_1593095954_25bbbe9cfb$18(Audioplayer_1593095954_25bbbe9cfb activity, AudioItem item) {
        this.this$0 = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1593095954_25bbbe9cfb.access$5300(this$0);
        // Called here before the fields are filled. The TrackInfoCallback calls it after setting
        // them.
        Audioplayer_1593095954_25bbbe9cfb.access$5500(this$0);
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoGenre = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = item.description;
        Audioplayer_1593095954_25bbbe9cfb.access$5100(this$0);
        this$0.trackInfoAvailable = true;
        this$0.showDialog(2);
    }
}
