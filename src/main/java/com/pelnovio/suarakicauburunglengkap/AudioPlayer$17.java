/*
 * Track-info callback for one player and item. On a result it removes dialog 3, clears and refills
 * the player's info fields from the item and the result, and refreshes them. It then marks the
 * info as shown, resets playback and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioPlayer$17 implements TrackInfoCallback {

    AudioPlayer$17(AudioPlayer player, AudioItem item) {
        this.audioPlayer = player;
        this.audioItem = item;
    }

    final AudioPlayer audioPlayer;
    final AudioItem audioItem;

    @Override
    public final void onResult(TrackInfo trackInfo) {

        audioPlayer.removeDialog(3);

        AudioPlayer.clearTrackInfo(audioPlayer);

        audioPlayer.infoTitle = audioItem.title;

        // A null result still opens the dialog, with artist, album and genre set to empty strings.
        if (trackInfo != null) {

            audioPlayer.infoArtist = trackInfo.artist;
            audioPlayer.infoAlbum = trackInfo.album;
            audioPlayer.infoGenre = trackInfo.genre;
        } else {

            audioPlayer.infoArtist = "";
            audioPlayer.infoAlbum = "";
            audioPlayer.infoGenre = "";
        }

        audioPlayer.infoComment = "";

        audioPlayer.infoLocation = audioItem.location;

        AudioPlayer.refreshTrackFields(audioPlayer);

        audioPlayer.trackInfoShown = true;

        AudioPlayer.resetPlayback(audioPlayer);

        audioPlayer.showDialog(2);
    }
}
