/*
 * Runnable that dismisses dialog 3 and shows a long toast with the unable_to_get_track_info
 * string, using the activity as its context.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class AudioplayerActivity$19
    implements Runnable
{

    AudioplayerActivity$19(AudioplayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final AudioplayerActivity activity;
}
