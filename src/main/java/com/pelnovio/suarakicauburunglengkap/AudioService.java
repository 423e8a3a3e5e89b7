package com.pelnovio.suarakicauburunglengkap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's player. PlaylistManager hands it the playlist that it loaded, or tells it which
 * playlist was expanded; the expanded one is then PlaylistManager's current playlist.
 */
public class AudioService extends Service {
    private static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    /** expandedFrom is the playlist that the new one was built from, which replaces it here. */
    static void onPlaylistExpanded(Playlist expandedFrom) {
        if (playlist == null || playlist == expandedFrom) {
            playlist = null;
        }
    }

    /** The playlist that plays: the one handed in, else PlaylistManager's current one. */
    static Playlist getPlaylist() {
        Playlist loaded = playlist;
        return loaded != null ? loaded : PlaylistManager.getCurrentPlaylist();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
