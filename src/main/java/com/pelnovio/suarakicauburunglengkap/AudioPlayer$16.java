/*
 * Load callback for one player and item. A successful load passes the track data to
 * AudioPlayer.handleLoadedTrack. An error stores its message on the player only for codes -3 and
 * -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioPlayer$16 implements AudioLoader.LoadCallback {

    AudioPlayer$16(final AudioPlayer player, final AudioItem item) {
        this.audioPlayer = player;
        this.audioItem = item;
    }

    final AudioPlayer audioPlayer;
    final AudioItem audioItem;

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {

        AudioPlayer.handleLoadedTrack(audioPlayer, audioItem, trackInfo);
    }

    @Override
    public final void onError(String message, int code) {

        if ((code == -3) || (code == -1)) {

            this.audioPlayer.errorMessage = message;
        }
    }
}
