/*
 * Applies looked-up track info for one AudioItem to the owner player: it removes dialog 3, clears
 * the old info, takes title and description from the item and artist, album and genre from the
 * info, then refreshes the fields and shows dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

final class TrackInfoReadyCallback implements TrackInfoCallback {
    final Audioplayer_1593018254_5970b5f7f2 owner;
    final AudioItem item;

    TrackInfoReadyCallback(Audioplayer_1593018254_5970b5f7f2 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1593018254_5970b5f7f2.clearTrackInfo(owner);

        owner.trackTitle = item.title;

        // A null info leaves artist, album and genre as empty strings rather than null.
        if (info != null) {
            owner.trackArtist = info.artist;
            owner.trackAlbum = info.album;
            owner.trackGenre = info.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }

        owner.trackComment = "";
        owner.trackDescription = item.description;

        Audioplayer_1593018254_5970b5f7f2.refreshTrackFields(owner);

        owner.trackInfoAvailable = true;
        // Unlike TrackInfoFallbackRunnable, playback is reset after the fields are filled, not
        // before.
        Audioplayer_1593018254_5970b5f7f2.resetPlayback(owner);
        owner.showDialog(2);
    }
}
