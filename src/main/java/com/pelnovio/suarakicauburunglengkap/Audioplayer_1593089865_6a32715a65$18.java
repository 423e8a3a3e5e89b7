package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593089865_6a32715a65$18 implements Runnable {
    final Audioplayer_1593089865_6a32715a65 activity;
    final AudioItem audioItem;

    Audioplayer_1593089865_6a32715a65$18(Audioplayer_1593089865_6a32715a65 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Fallback that fills only title and source and blanks every other field. Unlike the
        // TrackInfo callback, it calls resetPlayback before the fields are set.
        this.activity.removeDialog(3);
        Audioplayer_1593089865_6a32715a65.clearTrackInfo(this.activity);
        Audioplayer_1593089865_6a32715a65.resetPlayback(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoSource = this.audioItem.source;
        Audioplayer_1593089865_6a32715a65.refreshTrackFields(this.activity);
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}
