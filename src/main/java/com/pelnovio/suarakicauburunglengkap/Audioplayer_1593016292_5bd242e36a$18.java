/*
 * Shows dialog 2 for an item without fetched track info: it removes dialog 3, cancels the request,
 * refreshes player state, and fills only the title and description from the item, leaving the
 * other fields empty.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593016292_5bd242e36a$18 implements Runnable {
    final Audioplayer_1593016292_5bd242e36a outer;
    final AudioItem item;

    Audioplayer_1593016292_5bd242e36a$18(Audioplayer_1593016292_5bd242e36a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.cancelTrackInfoRequest();
        outer.refreshPlayerState();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.updateTrackInfoViews();
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
