/*
 * A runnable that shows track info with nothing but the item's title and path: it removes dialog
 * 3, pauses playback, clears the artist, album, description and extra fields, switches the
 * fragment, sets showingTrackInfo, refreshes the controls and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593017505_b573f90aa8$18 implements Runnable {
   final Audioplayer_1593017505_b573f90aa8 activity;

   final AudioItem item;

   Audioplayer_1593017505_b573f90aa8$18(final Audioplayer_1593017505_b573f90aa8 activity, final AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audioplayer_1593017505_b573f90aa8.pausePlayback(this.activity);
      this.activity.trackInfoTitle = this.item.title;
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoDescription = "";
      this.activity.trackInfoExtra = "";
      // The path comes from the item here as well, so the info shown still points at the selected
      // file.
      this.activity.trackInfoPath = this.item.path;
      Audioplayer_1593017505_b573f90aa8.changeFragment(this.activity);
      this.activity.showingTrackInfo = true;
      Audioplayer_1593017505_b573f90aa8.updateControls(this.activity);
      this.activity.showDialog(2);
   }
}
