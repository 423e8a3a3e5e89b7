package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593017505_b573f90aa8$18 implements Runnable {
   final Audioplayer_1593017505_b573f90aa8 this$0;

   final AudioItem item;

   Audioplayer_1593017505_b573f90aa8$18(final Audioplayer_1593017505_b573f90aa8 activity, final AudioItem item) {
      super();
      this.this$0 = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1593017505_b573f90aa8.pausePlayback(this.this$0);
      this.this$0.trackInfoTitle = this.item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoDescription = "";
      this.this$0.trackInfoExtra = "";
      this.this$0.trackInfoPath = this.item.path;
      Audioplayer_1593017505_b573f90aa8.changeFragment(this.this$0);
      this.this$0.showingTrackInfo = true;
      Audioplayer_1593017505_b573f90aa8.updateControls(this.this$0);
      this.this$0.showDialog(2);
   }
}
