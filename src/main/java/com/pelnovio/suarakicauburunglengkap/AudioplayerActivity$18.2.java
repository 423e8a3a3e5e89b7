/*
 * Shows dialog 2 with only the track's title and location, leaving artist, album, year and comment
 * empty. This matches the null-info path of the track-info callback, except that playback is reset
 * before the fields are filled rather than after.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem track;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.track = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(this.activity);
        AudioplayerActivity.resetPlayback(this.activity);
        this.activity.infoTitle = this.track.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.track.location;
        AudioplayerActivity.refreshTrackFields(this.activity);
        // As in the callback path, the flag is set just before the dialog opens.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
