/*
 * Shows the track-info dialog for an item without any fetched metadata. Dialog 3 is removed, the
 * info fields are cleared, and playback is reset. Title and path are then copied from the item,
 * every other field is set to an empty string, the fields are refreshed, and dialog 2 is shown
 * with showTrackInfo set.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593093080_b8382d21fd$18 implements Runnable {
    final Audioplayer_1593093080_b8382d21fd audioplayer;
    final AudioItem item;

    Audioplayer_1593093080_b8382d21fd$18(final Audioplayer_1593093080_b8382d21fd audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer_1593093080_b8382d21fd.clearTrackInfo(this.audioplayer);
        // Here resetPlayback runs before the fields are filled, unlike in the track-info callback.
        Audioplayer_1593093080_b8382d21fd.resetPlayback(this.audioplayer);
        // Only the title and path come from the item; artist, album, genre and comment stay blank.
        this.audioplayer.infoTitle = this.item.title;
        this.audioplayer.infoArtist = "";
        this.audioplayer.infoAlbum = "";
        this.audioplayer.infoGenre = "";
        this.audioplayer.infoComment = "";
        this.audioplayer.infoPath = this.item.path;
        Audioplayer_1593093080_b8382d21fd.refreshTrackFields(this.audioplayer);
        this.audioplayer.showTrackInfo = true;
        this.audioplayer.showDialog(2);
    }
}
