/*
 * Passes a loaded track, together with its item, to the activity's handler. When a status of -3 or
 * -1 is reported, it also records that audio file path on the activity.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioLoadCallback implements TrackInfoLoader.LoadCallback {
	private final AudioplayerActivity owner;
	private final AudioItem item;
	
	AudioLoadCallback(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackInfo2 trackInfo) {
		AudioplayerActivity.handleLoadedTrack(this.owner, this.item, trackInfo);
	}

	@Override
	public final void onStatus(String audioFilePath, int resultCode) {
		  // Any other status code leaves the recorded path unchanged.
		  if (resultCode == -3 || resultCode == -1)
		  {
			  owner.failedAudioFilePath = audioFilePath;
		  }
		}

}
