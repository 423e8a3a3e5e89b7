package com.pelnovio.suarakicauburunglengkap;

/**
 * Closes dialog 3, then fills the track info fields from the item and the returned tags and shows
 * dialog 2.
 */
final class Audioplayer_1593095954_25bbbe9cfb$17 implements TrackInfoCallback {

    final Audioplayer_1593095954_25bbbe9cfb this$0;

    final AudioItem item;

    Audioplayer_1593095954_25bbbe9cfb$17(Audioplayer_1593095954_25bbbe9cfb activity, AudioItem item) {
        this.this$0 = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1593095954_25bbbe9cfb.access$5300(this$0);
        this$0.trackInfoTitle = item.title;
        // A null result still shows the dialog. Artist, album and genre become empty strings
        // rather than null, and the comment is always cleared.
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoGenre = trackInfo.genre;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoGenre = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = item.description;
        Audioplayer_1593095954_25bbbe9cfb.access$5100(this$0);
        this$0.trackInfoAvailable = true;
        Audioplayer_1593095954_25bbbe9cfb.access$5500(this$0);
        this$0.showDialog(2);
    }
}
