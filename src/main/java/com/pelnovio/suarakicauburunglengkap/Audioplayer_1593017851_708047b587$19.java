package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593017851_708047b587$19
    implements Runnable
{
    final Audioplayer_1593017851_708047b587 outer;

    Audioplayer_1593017851_708047b587$19(Audioplayer_1593017851_708047b587 outerActivity)
    {
        outer = outerActivity;
    }

    /**
     * Failure path: it removes dialog 3 and shows a long toast
     * instead of dialog 2.
     */
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
