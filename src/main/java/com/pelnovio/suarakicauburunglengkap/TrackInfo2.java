package com.pelnovio.suarakicauburunglengkap;

/** A track's tags as AudioLoader read them; a missing tag is null. */
public class TrackInfo2 {
    final String artist;
    final String album;
    final String genre;

    TrackInfo2(String artist, String album, String genre) {
        this.artist = artist;
        this.album = album;
        this.genre = genre;
    }
}
