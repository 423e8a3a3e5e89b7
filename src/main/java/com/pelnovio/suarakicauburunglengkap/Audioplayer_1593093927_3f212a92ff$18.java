/*
 * Shows dialog 2 for the stored item without track info: title and location come from the item,
 * and every other info field is empty.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593093927_3f212a92ff$18 implements Runnable {
    Audioplayer_1593093927_3f212a92ff$18(Audioplayer_1593093927_3f212a92ff enclosing, AudioItem item) {
        owner = enclosing;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1593093927_3f212a92ff.clearTrackInfo(owner);
        // Here playback is reset before the fields are filled and refreshed.
        Audioplayer_1593093927_3f212a92ff.resetPlayback(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1593093927_3f212a92ff.refreshTrackFields(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }

    final Audioplayer_1593093927_3f212a92ff owner;
    final AudioItem item;
}
