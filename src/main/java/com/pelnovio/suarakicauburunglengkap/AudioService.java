package com.pelnovio.suarakicauburunglengkap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * The app's player: plays one track of the playlist with MediaPlayer, a bundled track from the
 * app's assets or a remote track from its cached file, and tells the page of each change with a
 * STATE broadcast. PlaylistManager hands it the playlist that it loaded or expanded.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.pelnovio.suarakicauburunglengkap.AudioService.action.PLAY";
    static final String ACTION_PAUSE = "com.pelnovio.suarakicauburunglengkap.AudioService.action.PAUSE";
    static final String EXTRA_INDEX = "com.pelnovio.suarakicauburunglengkap.AudioService.extra.INDEX";
    static final String BROADCAST_STATE = "com.pelnovio.suarakicauburunglengkap.AudioService.broadcast.STATE";

    private static volatile Playlist playlist;
    /** The track that the player holds, -1 for none, and whether it plays. */
    private static volatile int playingIndex = -1;
    private static volatile boolean playing;

    private MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    /** The playlist that PlaylistManager expanded, which replaces the one here. */
    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    /** The playlist that plays: the one handed in, else PlaylistManager's current one. */
    static Playlist getPlaylist() {
        Playlist loaded = playlist;
        return loaded != null ? loaded : PlaylistManager.getCurrentPlaylist();
    }

    static int getPlayingIndex() {
        return playingIndex;
    }

    static boolean isPlaying() {
        return playing;
    }

    /** The downloaded file of a remote track in the page's audio cache, or null while it has none. */
    static String getCachedPath(AudioItem item) {
        AudioCacheMap map = AudioCacheService.getCacheMap(AudioplayerActivity.CACHE_FILENAME);
        return map != null && map.isCached(item.path) ? map.getPath(item.path) : null;
    }

    static Intent createPlayIntent(Context context, int index) {
        Intent intent = new Intent(ACTION_PLAY, null, context, AudioService.class);
        intent.putExtra(EXTRA_INDEX, index);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play(intent.getIntExtra(EXTRA_INDEX, 0));
        } else if (intent != null && ACTION_PAUSE.equals(intent.getAction()) && player != null && playing) {
            player.pause();
            getPlaylist().currentPosition = player.getCurrentPosition();
            setState(playingIndex, false);
        }
        return START_NOT_STICKY;
    }

    /** Plays the track at index; the track that the player holds already resumes where it was. */
    private void play(int index) {
        Playlist current = getPlaylist();
        if (current == null || index < 0 || index >= current.items.size()) {
            return;
        }
        if (player == null || index != playingIndex) {
            release();
            AudioItem item = current.items.get(index);
            player = new MediaPlayer();
            player.setOnCompletionListener(mediaPlayer -> setState(playingIndex, false));
            try {
                if (item.isRemote()) {
                    String path = getCachedPath(item);
                    if (path == null) {
                        throw new IOException(getString(R.string.track_not_downloaded));
                    }
                    player.setDataSource(path);
                } else {
                    try (AssetFileDescriptor descriptor = getAssets().openFd(item.path)) {
                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    }
                }
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                release();
                setState(-1, false);
                return;
            }
            current.currentIndex = index;
        }
        player.start();
        setState(index, true);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(int index, boolean isPlaying) {
        playingIndex = index;
        playing = isPlaying;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_STATE));
    }

    @Override
    public void onDestroy() {
        release();
        playingIndex = -1;
        playing = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
