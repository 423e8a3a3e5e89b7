/*
 * Fills the activity's track-info fields for one item once its info arrives. It removes dialog 3
 * and clears the old info, then copies the item's url and description. Title, artist and album
 * come from trackInfo, or become empty strings when it is null, and the comment is always empty.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(activity);
        activity.trackInfoUrl = item.url;
        if (trackInfo != null) {
            activity.trackInfoTitle = trackInfo.title;
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
        } else {
            activity.trackInfoTitle = "";
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
        }
        activity.trackInfoComment = "";
        activity.trackInfoDescription = item.description;
        AudioplayerActivity.refreshTrackFields(activity);
        // The loaded flag is raised only after the fields are refreshed, and before playback is
        // reset and dialog 2 is shown.
        activity.trackInfoLoaded = true;
        AudioplayerActivity.resetPlayback(activity);
        activity.showDialog(2);
    }
}
