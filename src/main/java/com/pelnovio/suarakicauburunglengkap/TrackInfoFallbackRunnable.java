package com.pelnovio.suarakicauburunglengkap;

final class TrackInfoFallbackRunnable implements Runnable {

    final Audioplayer owner;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audioplayer audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Fills the same fields as a null track in TrackInfoResultListener, but calls resetPlayback
        // before the fields are set.
        owner.removeDialog(3);
        Audioplayer.clearTrackInfo(owner);
        Audioplayer.resetPlayback(owner);



        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer.refreshTrackFields(owner);
        owner.infoAvailable = true;
        owner.showDialog(2);
    }
}
