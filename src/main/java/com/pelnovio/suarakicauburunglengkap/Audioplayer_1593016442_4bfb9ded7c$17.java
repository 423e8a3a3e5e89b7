/*
 * Fills the activity's track info fields for one AudioItem from a TrackInfo result, after removing
 * dialog 3 and clearing the old values, then shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593016442_4bfb9ded7c$17
implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1593016442_4bfb9ded7c activity;

    Audioplayer_1593016442_4bfb9ded7c$17(Audioplayer_1593016442_4bfb9ded7c audioplayer_1593016442_4bfb9ded7c, AudioItem audioItem) {
        this.activity = audioplayer_1593016442_4bfb9ded7c;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1593016442_4bfb9ded7c.clearTrackInfo(this.activity);
        this.activity.infoName = this.item.name;
        // A null result leaves title, artist and album as empty strings, while name and path
        // always come from the item and the comment is always empty.
        if (trackInfo != null) {
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            this.activity.infoTitle = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1593016442_4bfb9ded7c.refreshTrackFields(this.activity);
        this.activity.infoDialogShown = true;
        Audioplayer_1593016442_4bfb9ded7c.resetPlayback(this.activity);
        this.activity.showDialog(2);
    }
}
