/*
 * On track info for one AudioItem, removes dialog 3, fills the activity's info fields and shows
 * dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593094174_5840482373$17 implements TrackInfoCallback {

    final Audioplayer_1593094174_5840482373 activity;
    final AudioItem item;

    Audioplayer_1593094174_5840482373$17(Audioplayer_1593094174_5840482373 audioplayer_1593094174_5840482373, AudioItem audioitem) {
        activity = audioplayer_1593094174_5840482373;
        item = audioitem;
    }

    @Override
    public final void onInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1593094174_5840482373.clearTrackInfo(activity);
        // Title and description come from the item; artist, album and genre come from trackinfo,
        // or are empty when it is null; the comment is always empty.
        activity.infoTitle = item.title;
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // The fields are refreshed only after all of them are set.
        Audioplayer_1593094174_5840482373.refreshTrackFields(activity);
        // The ready flag is set before resetPlayback and showDialog, a different order from $18.
        activity.infoDialogReady = true;
        Audioplayer_1593094174_5840482373.resetPlayback(activity);
        activity.showDialog(2);
    }
}
