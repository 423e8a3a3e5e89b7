/*
 * Fills the owner activity's track-info fields from the AudioItem alone, with artist, album, genre
 * and comment left empty, then sets infoDialogShown and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class EmptyTrackInfoRunnable implements Runnable {
    final Audioplayer_1593011128_e980baa70e owner;
    final AudioItem item;

    EmptyTrackInfoRunnable(Audioplayer_1593011128_e980baa70e activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 and clears and resets before assigning, so refreshTrackFields sees
        // only the new values.
        this.owner.removeDialog(3);
        Audioplayer_1593011128_e980baa70e.clearTrackInfo(this.owner);
        Audioplayer_1593011128_e980baa70e.resetPlayback(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoPath = this.item.path;
        Audioplayer_1593011128_e980baa70e.refreshTrackFields(this.owner);
        this.owner.infoDialogShown = true;
        this.owner.showDialog(2);
    }
}
