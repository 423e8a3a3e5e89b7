/*
 * Runnable that removes dialog 3 and shows dialog 2 for one AudioItem with only its title and
 * description; artist, album, genre and comment are left empty.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593094174_5840482373$18 implements Runnable {

    final Audioplayer_1593094174_5840482373 activity;
    final AudioItem item;

    Audioplayer_1593094174_5840482373$18(Audioplayer_1593094174_5840482373 audioplayer_1593094174_5840482373, AudioItem audioitem) {
        activity = audioplayer_1593094174_5840482373;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1593094174_5840482373.clearTrackInfo(activity);
        // Here resetPlayback runs before the info fields are set.
        Audioplayer_1593094174_5840482373.resetPlayback(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // The fields are refreshed after every value is set.
        Audioplayer_1593094174_5840482373.refreshTrackFields(activity);
        // infoDialogReady is set just before showDialog(2).
        activity.infoDialogReady = true;
        activity.showDialog(2);
    }
}
