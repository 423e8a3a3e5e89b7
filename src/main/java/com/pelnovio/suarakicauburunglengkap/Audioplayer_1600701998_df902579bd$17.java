/*
 * Fills the activity's track information fields once info arrives and switches from dialog 3 to
 * dialog 2 to display them. Title and location always come from the captured item; artist, album
 * and genre come from the info, or are blank when it is null.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600701998_df902579bd$17 implements InfoCallback {
    final Audioplayer_1600701998_df902579bd activity;
    final AudioItem item;

    Audioplayer_1600701998_df902579bd$17(Audioplayer_1600701998_df902579bd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo info) {
        activity.removeDialog(3);
        activity.clearTrackInfoRequest();
        activity.infoTitle = this.item.title;
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment is blanked in both cases; this callback never fills it.
        activity.infoComment = "";
        activity.infoLocation = this.item.location;
        activity.refreshTrackInfo();
        activity.trackInfoShowing = true;
        // Called after the fields are set, unlike the Runnable in $18, which prepares the dialog
        // first.
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
