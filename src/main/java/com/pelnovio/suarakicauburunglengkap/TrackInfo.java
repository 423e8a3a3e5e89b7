package com.pelnovio.suarakicauburunglengkap;

/** A track's tags as the page shows them; a missing tag is empty. */
public class TrackInfo {
    final String artist;
    final String album;
    final String genre;

    TrackInfo(String artist, String album, String genre) {
        this.artist = artist;
        this.album = album;
        this.genre = genre;
    }
}
