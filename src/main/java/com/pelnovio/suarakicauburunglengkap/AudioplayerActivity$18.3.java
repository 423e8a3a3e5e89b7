/*
 * Handles an item whose track info could not be fetched. It removes dialog 3 and clears and resets
 * the activity, then fills the fields with only the item's url and description. Title, artist,
 * album and comment are empty; it then marks the info loaded and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$18 implements java.lang.Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem
            item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(activity);
        // Unlike the success callback, playback is reset here before the fields are filled rather
        // than after.
        AudioplayerActivity.resetPlayback(activity);
        activity.trackInfoUrl = item.url;
        activity.trackInfoTitle = "";
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoComment = "";
        activity.trackInfoDescription = item.description;
        AudioplayerActivity.refreshTrackFields(activity);
        activity.trackInfoLoaded = true;
        activity.showDialog(2);
    }
}
