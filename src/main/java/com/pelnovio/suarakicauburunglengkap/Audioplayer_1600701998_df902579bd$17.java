package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600701998_df902579bd$17 implements InfoCallback {
    final Audioplayer_1600701998_df902579bd outer$1;
    final AudioItem val$item;

    Audioplayer_1600701998_df902579bd$17(Audioplayer_1600701998_df902579bd activity, AudioItem audioItem) {
        this.outer$1 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo info) {
        // A null info still shows the dialog, with artist, album and genre blank. Title and
        // location always come from the item, never from info.
        outer$1.removeDialog(3);
        outer$1.clearTrackInfoRequest();
        outer$1.infoTitle = this.val$item.title;
        if (info != null) {
            outer$1.infoArtist = info.artist;
            outer$1.infoAlbum = info.album;
            outer$1.infoGenre = info.genre;
        } else {
            outer$1.infoArtist = "";
            outer$1.infoAlbum = "";
            outer$1.infoGenre = "";
        }
        outer$1.infoComment = "";
        outer$1.infoLocation = this.val$item.location;
        outer$1.refreshTrackInfo();
        outer$1.trackInfoShowing = true;
        // Prepared only after the fields are set and refreshed, and before showDialog(2).
        outer$1.prepareTrackInfoDialog();
        outer$1.showDialog(2);
    }
}
