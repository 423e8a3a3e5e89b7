/*
 * Track-info callback that removes dialog 3, fills the activity's info fields from the captured
 * item and the given TrackInfo, refreshes them, and then shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600703506_f4972d4b54$17 implements TrackInfoCallback {
    final Audioplayer_1600703506_f4972d4b54 activity;
    final AudioItem item;

    Audioplayer_1600703506_f4972d4b54$17(Audioplayer_1600703506_f4972d4b54 audioplayer_1600703506_f4972d4b54, AudioItem audioitem) {
        activity = audioplayer_1600703506_f4972d4b54;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1600703506_f4972d4b54.clearTrackInfo(activity);
        activity.infoTitle = item.title;
        // A null trackinfo leaves artist, album and year empty; the comment field is cleared in
        // both cases, and title and file name always come from the item.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoFileName = item.fileName;
        Audioplayer_1600703506_f4972d4b54.refreshTrackFields(activity);
        activity.trackInfoShown = true;
        // resetPlayback runs after the fields are filled and refreshed and before dialog 2 is
        // shown.
        Audioplayer_1600703506_f4972d4b54.resetPlayback(activity);
        activity.showDialog(2);
    }
}
