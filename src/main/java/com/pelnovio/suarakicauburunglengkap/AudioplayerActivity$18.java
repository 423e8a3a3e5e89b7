/*
 * Runnable that fills the activity's track fields from one AudioItem alone, leaving artist, album,
 * genre and description empty. It dismisses dialog 3 and resets playback before assigning the
 * fields, then refreshes them, marks the info as loaded and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$18
    implements Runnable
{

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(activity);
        AudioplayerActivity.resetPlayback(activity);
        activity.title = item.title;
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.description = "";
        activity.path = item.path;
        AudioplayerActivity.refreshTrackFields(activity);
        activity.infoLoaded = true;
        activity.showDialog(2);
    }

    final AudioplayerActivity activity;
    final AudioItem item;
}
