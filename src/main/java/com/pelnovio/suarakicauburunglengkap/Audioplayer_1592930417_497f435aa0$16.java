/*
 * Load callback tied to one item: success passes outer, item and loaded audio to
 * handleLoadedTrack, while errors only record a message.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1592930417_497f435aa0$16 implements AudioLoader.LoadCallback {
	final Audioplayer_1592930417_497f435aa0 outer;

	final AudioItem item;

	Audioplayer_1592930417_497f435aa0$16(final Audioplayer_1592930417_497f435aa0 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(final LoadedAudio loadedAudio) {
		Audioplayer_1592930417_497f435aa0.handleLoadedTrack(this.outer, this.item, loadedAudio);
	}

	@Override
	public final void onError(final String message, final int code) {
		// Only codes -3 and -1 keep the message; other codes are ignored.
		if (code == -3 || code == -1) {
			this.outer.loadErrorMessage = message;
		}
	}
}
