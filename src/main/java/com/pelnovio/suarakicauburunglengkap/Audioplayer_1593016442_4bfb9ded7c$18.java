/*
 * Fills the activity's track info for one AudioItem without any TrackInfo: only the name and path
 * come from the item, and title, artist, album and comment are empty strings.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593016442_4bfb9ded7c$18
implements Runnable {
    final AudioItem item;
    final Audioplayer_1593016442_4bfb9ded7c activity;

    Audioplayer_1593016442_4bfb9ded7c$18(Audioplayer_1593016442_4bfb9ded7c audioplayer_1593016442_4bfb9ded7c, AudioItem audioItem) {
        this.activity = audioplayer_1593016442_4bfb9ded7c;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1593016442_4bfb9ded7c.clearTrackInfo(this.activity);
        // Unlike callback $17, resetPlayback runs here before the info fields are set.
        Audioplayer_1593016442_4bfb9ded7c.resetPlayback(this.activity);
        this.activity.infoName = this.item.name;
        this.activity.infoTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1593016442_4bfb9ded7c.refreshTrackFields(this.activity);
        // infoDialogShown is set and refreshTrackFields has run before dialog 2 is shown.
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
    }
}
