/*
 * Shows the info dialog for one item using only its title and location, with artist, album, year
 * and comment set to empty strings.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593085323_1f953df115$18 implements Runnable {
    final Audioplayer_1593085323_1f953df115 activity;
    final AudioItem item;

    Audioplayer_1593085323_1f953df115$18(
            Audioplayer_1593085323_1f953df115 enclosing,
            AudioItem audioItem) {
        this.activity = enclosing;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1593085323_1f953df115.clearInfoRequest(activity);
        // Here prepareInfoDialog runs before the fields are written, whereas the InfoCallback in
        // $17 calls it only after updateTrackInfo.
        Audioplayer_1593085323_1f953df115.prepareInfoDialog(activity);
        activity.infoTitle
                = item.title;
        activity.infoArtist
                = "";
        activity.infoAlbum
                = "";
        activity.infoYear
                = "";
        activity.infoComment
                = "";
        activity.infoLocation
                = item.location;
        Audioplayer_1593085323_1f953df115.updateTrackInfo(activity);
        activity.showingInfo
                = true;
        activity.showDialog(2);
    }
}
