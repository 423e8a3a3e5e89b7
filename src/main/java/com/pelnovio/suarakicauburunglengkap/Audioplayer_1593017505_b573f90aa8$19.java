/*
 * A runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593017505_b573f90aa8$19 implements Runnable {
   final Audioplayer_1593017505_b573f90aa8 activity;

   Audioplayer_1593017505_b573f90aa8$19(final Audioplayer_1593017505_b573f90aa8 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
