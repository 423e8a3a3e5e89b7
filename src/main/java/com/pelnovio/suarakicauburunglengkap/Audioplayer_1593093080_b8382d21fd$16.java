/*
 * Forwards the result of an AudioLoader load to the player. onLoaded passes the stored player, the
 * stored item and the loaded data to the static handleLoadedTrack. onStatus keeps the message as
 * the player's errorMessage only for codes -3 and -1 and ignores every other code.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593093080_b8382d21fd$16 implements AudioLoader.LoadCallback {
    final Audioplayer_1593093080_b8382d21fd audioplayer;
    final AudioItem item;

    Audioplayer_1593093080_b8382d21fd$16(final Audioplayer_1593093080_b8382d21fd audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onLoaded(final TrackData data) {
        Audioplayer_1593093080_b8382d21fd.handleLoadedTrack(this.audioplayer, this.item, data);
    }

    @Override
    public final void onStatus(final String message, final int code) {
        if (code == -3 || code == -1) {
            this.audioplayer.errorMessage = message;
        }
    }
}
