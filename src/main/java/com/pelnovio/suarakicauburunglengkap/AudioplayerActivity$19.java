package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class AudioplayerActivity$19
    implements Runnable
{

    AudioplayerActivity$19(AudioplayerActivity mainactivity)
    {
        this$0 = mainactivity;
    }

    @Override
    public final void run()
    {
        // Only the progress dialog is dismissed here; the current track fields stay unchanged.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final AudioplayerActivity this$0;
}
