/*
 * Fallback for a track without loaded info: dismisses dialog 3 and shows dialog 2 with only the
 * item's title and description filled in.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593095954_25bbbe9cfb$18 implements Runnable {

    final Audioplayer_1593095954_25bbbe9cfb activity;

    final AudioItem item;

    Audioplayer_1593095954_25bbbe9cfb$18(Audioplayer_1593095954_25bbbe9cfb activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1593095954_25bbbe9cfb.clearTrackInfo(activity);
        // Unlike the TrackInfoCallback path, playback is reset before the fields are filled;
        // artist, album, genre and comment are set to empty strings.
        Audioplayer_1593095954_25bbbe9cfb.resetPlayback(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoGenre = "";
        activity.trackInfoComment = "";
        activity.trackInfoDescription = item.description;
        Audioplayer_1593095954_25bbbe9cfb.refreshTrackFields(activity);
        activity.trackInfoAvailable = true;
        activity.showDialog(2);
    }
}
