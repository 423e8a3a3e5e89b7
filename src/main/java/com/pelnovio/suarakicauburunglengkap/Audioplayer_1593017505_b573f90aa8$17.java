package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593017505_b573f90aa8$17 implements TrackInfoCallback {
   final Audioplayer_1593017505_b573f90aa8 this$0;

   final AudioItem item;

   Audioplayer_1593017505_b573f90aa8$17(final Audioplayer_1593017505_b573f90aa8 activity, final AudioItem item) {
      super();
      this.this$0 = activity;
      this.item = item;
   }

   /**
    * Dismisses dialog 3, pauses playback and fills the track info fields before dialog 2 is shown.
    */
   @Override
   public final void onTrackInfo(final TrackInfo info) {
      this.this$0.removeDialog(3);
      Audioplayer_1593017505_b573f90aa8.pausePlayback(this.this$0);
      this.this$0.trackInfoTitle = this.item.title;
      if (info != null) {
         this.this$0.trackInfoArtist = info.artist;
         this.this$0.trackInfoAlbum = info.album;
         this.this$0.trackInfoDescription = info.description;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoDescription = "";
      }

      this.this$0.trackInfoExtra = "";
      this.this$0.trackInfoPath = this.item.path;
      Audioplayer_1593017505_b573f90aa8.changeFragment(this.this$0);
      // The flag is set before updateControls so the controls reflect the track info view.
      this.this$0.showingTrackInfo = true;
      Audioplayer_1593017505_b573f90aa8.updateControls(this.this$0);
      this.this$0.showDialog(2);
   }
}
