/*
 * Forwards a resolved track for the stored item to the owner's handleLoadedTrack, and on failure
 * keeps the message for only two error codes.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593093927_3f212a92ff$16 implements AudioItemResolver.ResultListener {
    Audioplayer_1593093927_3f212a92ff$16(Audioplayer_1593093927_3f212a92ff enclosing, AudioItem item) {
        owner = enclosing;
        this.item = item;
    }

    @Override
    public final void onResult(ResolvedTrack trackInfo) {
        Audioplayer_1593093927_3f212a92ff.handleLoadedTrack(owner, item, trackInfo);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Any other error code is ignored and leaves lastErrorMessage unchanged.
        if (errorCode == -3 || errorCode == -1)
            owner.lastErrorMessage = message;
    }

    final Audioplayer_1593093927_3f212a92ff owner;
    final AudioItem item;
}
