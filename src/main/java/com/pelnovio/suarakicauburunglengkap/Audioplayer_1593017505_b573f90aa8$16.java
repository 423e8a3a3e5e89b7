/*
 * A result listener that passes a fetched TrackData for one AudioItem to the activity's
 * onPreviewResult and stores the error message only for error codes -3 and -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593017505_b573f90aa8$16 implements TrackDataFetcher.ResultListener {
   final Audioplayer_1593017505_b573f90aa8 activity;

   final AudioItem item;

   Audioplayer_1593017505_b573f90aa8$16(final Audioplayer_1593017505_b573f90aa8 activity, final AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onError(final String message, final int code) {
      // For any other code, lastErrorMessage keeps its earlier value and nothing else happens.
      if (code == -3 || code == -1) {
         this.activity.lastErrorMessage = message;
      }

   }

   @Override
   public final void onResult(final TrackData data) {
      Audioplayer_1593017505_b573f90aa8.onPreviewResult(this.activity, this.item, data);
   }
}
