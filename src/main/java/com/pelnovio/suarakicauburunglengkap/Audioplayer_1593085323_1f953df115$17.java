/*
 * Fills the activity's track info fields when info for one item arrives, then shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593085323_1f953df115$17 implements InfoCallback {
    final Audioplayer_1593085323_1f953df115 activity;
    final AudioItem item;

    Audioplayer_1593085323_1f953df115$17(
            Audioplayer_1593085323_1f953df115 enclosing,
            AudioItem audioItem) {
        this.activity = enclosing;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed and the pending info request cleared before any info field is
        // written.
        activity.removeDialog(3);
        Audioplayer_1593085323_1f953df115.clearInfoRequest(activity);
        activity.infoTitle
                = item.title;
        // A null trackInfo is accepted: artist, album and year then become empty strings instead
        // of null.
        if (trackInfo != null) {
            activity.infoArtist
                    = trackInfo.artist;
            activity.infoAlbum
                    = trackInfo.album;
            activity.infoYear
                    = trackInfo.year;
        } else {
            activity.infoArtist
                    = "";
            activity.infoAlbum
                    = "";
            activity.infoYear
                    = "";
        }
        // The comment field is always blank on this path, and title and location come from the
        // item rather than from trackInfo.
        activity.infoComment
                = "";
        activity.infoLocation
                = item.location;
        // Runs after every field is set; showingInfo is then set, and prepareInfoDialog runs just
        // before the dialog is shown.
        Audioplayer_1593085323_1f953df115.updateTrackInfo(activity);
        activity.showingInfo
                = true;
        Audioplayer_1593085323_1f953df115.prepareInfoDialog(activity);
        activity.showDialog(2);
    }
}
