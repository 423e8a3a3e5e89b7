/*
 * Runnable that removes dialog 3 and fills the player's info fields from the item alone, leaving
 * artist, album, genre and comment empty. It then refreshes the fields, marks the info as shown
 * and opens dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class AudioPlayer$18 implements Runnable {

    AudioPlayer$18(AudioPlayer player, AudioItem item) {
        this.audioPlayer = player;
        this.audioItem = item;
    }

    final AudioPlayer audioPlayer;
    final AudioItem audioItem;

    @Override
    public final void run() {

        audioPlayer.removeDialog(3);

        AudioPlayer.clearTrackInfo(audioPlayer);

        AudioPlayer.resetPlayback(audioPlayer);

        audioPlayer.infoTitle = audioItem.title;

        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoGenre = "";

        audioPlayer.infoComment = "";

        audioPlayer.infoLocation = audioItem.location;

        AudioPlayer.refreshTrackFields(audioPlayer);

        audioPlayer.trackInfoShown = true;
        audioPlayer.showDialog(2);
    }
}
