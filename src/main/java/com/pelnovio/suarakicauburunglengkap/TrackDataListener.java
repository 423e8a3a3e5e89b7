/*
 * Forwards loaded track data to the activity. On error, it stores the message only for codes -3
 * and -1; any other code is ignored.
 */
package com.pelnovio.suarakicauburunglengkap;

final class TrackDataListener implements TrackDataLoader.ResultListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    TrackDataListener(AudioplayerActivity original , AudioItem audioItem) {
      super();
      outer = original;
      item = audioItem;
    }

    @Override
    public void onResult(TrackData trackData) {
      AudioplayerActivity.handleLoadedTrack(outer, item, trackData);
    }

    @Override
    public void onError(String message, int code) {
      if (code == -3 || code == -1) {
        outer.trackDataError = message;
      }
    }
  }
