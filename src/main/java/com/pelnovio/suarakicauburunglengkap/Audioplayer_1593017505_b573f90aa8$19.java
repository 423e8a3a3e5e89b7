package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1593017505_b573f90aa8$19 implements Runnable {
   final Audioplayer_1593017505_b573f90aa8 this$0;

   Audioplayer_1593017505_b573f90aa8$19(final Audioplayer_1593017505_b573f90aa8 activity) {
      super();
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
