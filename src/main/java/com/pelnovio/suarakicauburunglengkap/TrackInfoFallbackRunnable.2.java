/*
 * Fills the owner player's track fields from the AudioItem alone: it removes dialog 3, clears the
 * old track info and resets playback, takes title and description from the item, and leaves
 * artist, album, genre and comment empty.
 */
package com.pelnovio.suarakicauburunglengkap;

final class TrackInfoFallbackRunnable implements Runnable {
    final Audioplayer_1593018254_5970b5f7f2 owner;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audioplayer_1593018254_5970b5f7f2 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1593018254_5970b5f7f2.clearTrackInfo(owner);
        Audioplayer_1593018254_5970b5f7f2.resetPlayback(owner);

        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;

        Audioplayer_1593018254_5970b5f7f2.refreshTrackFields(owner);

        // The flag is set only after refreshTrackFields has shown the new values and before dialog
        // 2 opens.
        owner.trackInfoAvailable = true;
        owner.showDialog(2);
    }
}
