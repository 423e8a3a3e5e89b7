/*
 * Track-info callback for one AudioItem. When info arrives it dismisses dialog 3 and calls
 * clearTrackInfo, then fills the activity's fields from the item and the info. It refreshes those
 * fields, marks the info as loaded, calls resetPlayback and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$17
    implements TrackInfoCallback
{

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(activity);
        // Title and path always come from the item. A null trackInfo leaves artist, album and
        // genre empty, not null.
        activity.title = item.title;
        if(trackInfo != null)
        {
            activity.artist = trackInfo.artist;
            activity.album = trackInfo.album;
            activity.genre = trackInfo.genre;
        } else
        {
            activity.artist = "";
            activity.album = "";
            activity.genre = "";
        }
        activity.description = "";
        activity.path = item.path;
        // refreshTrackFields runs only after every field has been assigned, so it sees the new
        // values. resetPlayback comes after infoLoaded is set, which is the reverse of the
        // Runnable in AudioplayerActivity$18.
        AudioplayerActivity.refreshTrackFields(activity);
        activity.infoLoaded = true;
        AudioplayerActivity.resetPlayback(activity);
        activity.showDialog(2);
    }

    final AudioplayerActivity activity;
    final AudioItem item;
}
