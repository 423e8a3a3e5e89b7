/*
 * Fills the activity's track info fields once info for an item arrives, and swaps dialog 3 for
 * dialog 2. Title and description always come from the item; artist, album and genre come from the
 * result, or are blank when it is null, and the comment is always cleared.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593017851_708047b587$17
    implements TrackInfoCallback
{
    final Audioplayer_1593017851_708047b587 outer;
    final AudioItem item;

    Audioplayer_1593017851_708047b587$17(Audioplayer_1593017851_708047b587 outerActivity, AudioItem audioItem)
    {
        outer = outerActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Audioplayer_1593017851_708047b587.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        if (trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1593017851_708047b587.refreshTrackFields(outer);
        // Marked ready only after every field is set and refreshed.
        outer.infoReady = true;
        Audioplayer_1593017851_708047b587.resetPlayback(outer);
        outer.showDialog(2);
    }
}
