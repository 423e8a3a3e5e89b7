/*
 * When track info arrives, dismisses dialog 3, refills the activity's track fields and shows
 * dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593095954_25bbbe9cfb$17 implements TrackInfoCallback {

    final Audioplayer_1593095954_25bbbe9cfb activity;

    final AudioItem item;

    Audioplayer_1593095954_25bbbe9cfb$17(Audioplayer_1593095954_25bbbe9cfb activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1593095954_25bbbe9cfb.clearTrackInfo(activity);
        activity.trackInfoTitle = item.title;
        // A null result still shows the dialog, with artist, album and genre blank, while title
        // and description always come from the item; the comment field is always cleared.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoGenre = trackInfo.genre;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoGenre = "";
        }
        activity.trackInfoComment = "";
        activity.trackInfoDescription = item.description;
        Audioplayer_1593095954_25bbbe9cfb.refreshTrackFields(activity);
        activity.trackInfoAvailable = true;
        // Playback is reset only after the fields are refreshed and marked available.
        Audioplayer_1593095954_25bbbe9cfb.resetPlayback(activity);
        activity.showDialog(2);
    }
}
