/*
 * Track-info callback that fills the activity's info fields from the AudioItem's title and source
 * plus the TrackInfo's artist, album and genre. It blanks those three when the TrackInfo is null,
 * and always blanks the comment. It then refreshes the fields, marks the info loaded, calls
 * resetPlayback and shows dialog 2, having removed dialog 3 first.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593089865_6a32715a65$17 implements TrackInfoCallback {
    final Audioplayer_1593089865_6a32715a65 activity;
    final AudioItem audioItem;

    Audioplayer_1593089865_6a32715a65$17(Audioplayer_1593089865_6a32715a65 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1593089865_6a32715a65.clearTrackInfo(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoSource = this.audioItem.source;
        Audioplayer_1593089865_6a32715a65.refreshTrackFields(this.activity);
        this.activity.trackInfoLoaded = true;
        Audioplayer_1593089865_6a32715a65.resetPlayback(this.activity);
        this.activity.showDialog(2);
    }
}
