package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600701998_df902579bd$18 implements Runnable {
    final Audioplayer_1600701998_df902579bd outer$1;
    final AudioItem val$item;

    Audioplayer_1600701998_df902579bd$18(Audioplayer_1600701998_df902579bd activity, AudioItem audioItem) {
        this.outer$1 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback that shows the dialog with only title and location filled. Unlike the info
        // callback, prepareTrackInfoDialog runs here before the fields are set.
        outer$1.removeDialog(3);
        outer$1.clearTrackInfoRequest();
        outer$1.prepareTrackInfoDialog();
        outer$1.infoTitle = this.val$item.title;
        outer$1.infoArtist = "";
        outer$1.infoAlbum = "";
        outer$1.infoGenre = "";
        outer$1.infoComment = "";
        outer$1.infoLocation = this.val$item.location;
        outer$1.refreshTrackInfo();
        outer$1.trackInfoShowing = true;
        outer$1.showDialog(2);
    }
}
