/*
 * A track-info callback that removes dialog 3, pauses playback and fills the activity's track-info
 * fields from the item and the returned info, using empty strings for artist, album and
 * description when the info is null. It then switches the fragment, sets showingTrackInfo,
 * refreshes the controls and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593017505_b573f90aa8$17 implements TrackInfoCallback {
   final Audioplayer_1593017505_b573f90aa8 activity;

   final AudioItem item;

   Audioplayer_1593017505_b573f90aa8$17(final Audioplayer_1593017505_b573f90aa8 activity, final AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo info) {
      this.activity.removeDialog(3);
      Audioplayer_1593017505_b573f90aa8.pausePlayback(this.activity);
      this.activity.trackInfoTitle = this.item.title;
      if (info != null) {
         this.activity.trackInfoArtist = info.artist;
         this.activity.trackInfoAlbum = info.album;
         this.activity.trackInfoDescription = info.description;
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoDescription = "";
      }

      // The extra field is cleared in both cases, so text from a previously shown track never
      // carries over.
      this.activity.trackInfoExtra = "";
      this.activity.trackInfoPath = this.item.path;
      Audioplayer_1593017505_b573f90aa8.changeFragment(this.activity);
      // The flag is set after changeFragment but before updateControls, so updateControls runs
      // with it already true.
      this.activity.showingTrackInfo = true;
      Audioplayer_1593017505_b573f90aa8.updateControls(this.activity);
      this.activity.showDialog(2);
   }
}
