package com.pelnovio.suarakicauburunglengkap;

/**
 * Receives the loaded track info of an item, and remembers the name of a
 * failed request.
 */
final class Audioplayer_1592930201_65c260c7ec$16 implements AudioLoader.LoadCallback {

    final Audioplayer_1592930201_65c260c7ec outer;

	final AudioItem item;

Audioplayer_1592930201_65c260c7ec$16(Audioplayer_1592930201_65c260c7ec outer, final AudioItem audioItem) { this.outer = outer;
	item = audioItem;

}

	@Override
	public final void onLoaded(TrackInfo2 tracknumber) {
		// Passes the loaded info to the outer class together with the item this callback was
		// created for.
		Audioplayer_1592930201_65c260c7ec.handleLoadedTrack(outer, item, tracknumber);
	}

	@Override
	public final void onError(String name, int code) {
    	// Only the codes -3 and -1 record the name; other errors are ignored.
    	if (code == -3 || code == -1) {
            outer.failedName = name;
    	}
	}
}
