/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
    final AudioplayerActivity outer;

    UnableToGetTrackInfoTask(AudioplayerActivity original) {
      super();
      outer = original;
    }

    @Override
    public void run() {
      outer.removeDialog(3);
      // Dialog 3 is removed first.
      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
  }
