/*
 * Fills the activity's track-info fields when info for one track arrives, then shows dialog 2. It
 * first removes dialog 3 and clears the old info. Title and location come from the track; artist,
 * album and year come from the result, or are empty strings when the result is null.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity activity;
    final AudioItem track;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.track = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(this.activity);
        this.activity.infoTitle = this.track.title;
        if(trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // The comment field is blanked whether or not the result held info.
        this.activity.infoComment = "";
        this.activity.infoLocation = this.track.location;
        AudioplayerActivity.refreshTrackFields(this.activity);
        // The flag is set before resetPlayback and showDialog(2), so both run with
        // showingTrackInfo already true.
        this.activity.showingTrackInfo = true;
        AudioplayerActivity.resetPlayback(this.activity);
        this.activity.showDialog(2);
    }
}
