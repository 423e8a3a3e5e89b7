/*
 * Shows dialog 2 for an item when no track info is available: it removes dialog 3, clears the
 * fields and resets playback, then fills only the title and description from the item, leaving the
 * rest blank. Unlike the $17 callback, this resets playback before the fields are filled.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593017851_708047b587$18
    implements Runnable
{
    final Audioplayer_1593017851_708047b587 outer;
    final AudioItem item;

    Audioplayer_1593017851_708047b587$18(Audioplayer_1593017851_708047b587 outerActivity, AudioItem audioItem)
    {
        outer = outerActivity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1593017851_708047b587.clearTrackInfo(outer);
        Audioplayer_1593017851_708047b587.resetPlayback(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1593017851_708047b587.refreshTrackFields(outer);
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
