/*
 * Shows track information with only the captured item's title and location, every other field
 * blanked, after removing dialog 3 and clearing the pending request.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600701998_df902579bd$18 implements Runnable {
    final Audioplayer_1600701998_df902579bd activity;
    final AudioItem item;

    Audioplayer_1600701998_df902579bd$18(Audioplayer_1600701998_df902579bd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfoRequest();
        // Here the dialog is prepared before the fields are filled in.
        activity.prepareTrackInfoDialog();
        activity.infoTitle = this.item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoLocation = this.item.location;
        activity.refreshTrackInfo();
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
