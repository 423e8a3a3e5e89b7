/*
 * Shows the playlist's tracks in a grid and drives playback, downloads and track info from it.
 * onCreate registers three local receivers, starts and binds AudioCacheService, and then shows the
 * playlist already in memory, expands it from the app's arrays when PlaylistManager's status is
 * UNKNOWN, or asks PlaylistManager to load the saved file; a PLAYLIST_NOT_LOADED answer falls back
 * to expanding. Taps go through onTrackClicked, which sends AudioService play or pause intents or,
 * for a remote track with no downloaded file, asks the bound cache to download it with a
 * PendingIntent that plays the track afterwards. AudioService's STATE broadcasts and the cache's
 * broadcasts redraw the grid, the controls and the options menu. A long press reads the track's
 * tags on a worker thread; the static helpers put the results into the activity's fields, which
 * dialog 2 shows.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio-player page: the playlist's tracks in a grid, played by AudioService; a long press
 * shows a track's info (dialog 2) after a progress dialog (3) while AudioLoader reads its tags.
 * A remote track is downloaded through the bound AudioCacheService before it plays.
 */
public class AudioplayerActivity extends AppCompatActivity {
    /**
     * The saved playlist's and the audio cache's file names both derive from this id;
     * CACHE_FILENAME is also read by AudioService.getCachedPath, so the page and the player look
     * up downloads in the same cache.
     */
    static final String PLAYLIST_ID = "Audioplayer_1593018003_90710ada6b";
    static final String PLAYLIST_FILENAME = PLAYLIST_ID + ".playlist";
    static final String CACHE_FILENAME = PLAYLIST_ID + ".cache";
    /**
     * Each cache action is this prefix plus a name such as DOWNLOADED, so the filter in onCreate
     * matches only names listed there.
     */
    private static final String CACHE_BROADCAST = "com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.";
    /**
     * Prefix of the extra keys that expandPlaylist puts on its EXPAND request to PlaylistManager.
     */
    private static final String EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";

    private TrackAdapter adapter;
    private TextView nowPlaying;
    private Button playPause;
    private View trackInfoView;
    private final PlaylistReceiver playlistReceiver = new PlaylistReceiver();
    private final PlaybackReceiver playbackReceiver = new PlaybackReceiver();
    private final CacheReceiver cacheReceiver = new CacheReceiver();
    /**
     * The same connection object must be handed to bindService and unbindService for the unbind to
     * match.
     */
    private final CacheConnection cacheConnection = new CacheConnection();
    /** The bound AudioCacheService; null until it is connected. */
    private CacheController cache;

    /** The fields of the track info dialog, and whether they hold a loaded track's info. */
    String title = "";
    String artist = "";
    String album = "";
    String genre = "";
    String description = "";
    String path = "";
    /**
     * Paired with path, this lets resetPlayback tell whether artist belongs to the track that
     * plays.
     */
    boolean infoLoaded;
    /** The message of the last track-info load that failed to read its track, else null. */
    volatile String lastError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer);
        RecyclerView grid = findViewById(R.id.track_grid);
        // The column count comes from resources, so it can differ per configuration.
        grid.setLayoutManager(new ColumnGridLayoutManager(this, getResources().getInteger(R.integer.track_columns)));
        adapter = new TrackAdapter();
        grid.setAdapter(adapter);
        nowPlaying = findViewById(R.id.now_playing);
        playPause = findViewById(R.id.play_pause);
        // With nothing playing, the button resumes the track the player holds, else
        // playlist.currentIndex; e.g. after pausing track 2 playingIndex stays 2 and it resumes
        // there, while after a failed prepare playingIndex is -1 and currentIndex is used. Without
        // a playlist nothing happens.
        playPause.setOnClickListener(view -> {
            Playlist playlist = AudioService.getPlaylist();
            if (AudioService.isPlaying()) {
                startService(new Intent(AudioService.ACTION_PAUSE, null, this, AudioService.class));
            } else if (playlist != null) {
                int index = AudioService.getPlayingIndex();
                startService(AudioService.createPlayIntent(this, index >= 0 ? index : playlist.currentIndex));
            }
        });
        // Receivers are registered before the services are started, since a local broadcast
        // reaches only receivers registered when it is sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, new IntentFilter(AudioService.BROADCAST_STATE));
        IntentFilter cacheFilter = new IntentFilter();
        for (String broadcast : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "CANCELLED", "ERROR", "DELETED", "STATUS_CHANGE", "LOADED"}) {
            cacheFilter.addAction(CACHE_BROADCAST + broadcast);
        }
        // An intent matches a filter only if the filter holds every category of the intent, and
        // the cache broadcasts carry CATEGORY_DEFAULT.
        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(cacheReceiver, cacheFilter);
        // Started as well as bound, so that a download goes on when the page is left
        startService(new Intent("com.pelnovio.suarakicauburunglengkap.AudioCache.action.START", null, this, AudioCacheService.class));
        // Until onServiceConnected runs cache is null, which is why every use of it on this page
        // checks for null first.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Needs nowPlaying, playPause and adapter, which are set above; it shows a player that
        // kept running while the page was gone.
        resetPlayback(this);

        IntentFilter filter = new IntentFilter();
        for (String broadcast : new String[] {"PLAYLIST_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_NOT_LOADED", "ERROR"}) {
            filter.addAction(PlaylistManager.getActionPrefix() + "broadcast." + broadcast);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);

        // Order matters: a playlist in memory is shown at once, UNKNOWN status means no saved
        // playlist to load, and otherwise the saved file is loaded.
        if (PlaylistManager.getCurrentPlaylist() != null) {
            showPlaylist();
        } else if (PlaylistManager.getStatus(this) == PlaylistStatus.UNKNOWN) {
            expandPlaylist();
        } else {
            startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME));
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered and the binding dropped; the cache service was also
        // started, so it keeps running after unbinding.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /** Builds the playlist from the app's arrays and saves it for the next start. */
    private void expandPlaylist() {
        // An empty playlist with the page's id and the app's name becomes current before the
        // EXPAND request is sent.
        PlaylistManager.setCurrentPlaylist(new Playlist(PLAYLIST_ID, getString(R.string.app_name), new ArrayList<AudioItem>()));
        Intent intent = new Intent(PlaylistManager.getActionPrefix() + "action.EXPAND", null, this, PlaylistManager.class);
        // Resource ids of the four parallel arrays; with FILENAME and SAVE_AFTER_EXPANDING the
        // result is written to PLAYLIST_FILENAME, the file that the load request in onCreate
        // reads.
        intent.putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.audioplayer_files);
        intent.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.audioplayer_titles);
        intent.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.audioplayer_descriptions);
        intent.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.audioplayer_track_types);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", PLAYLIST_FILENAME);
        intent.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void showPlaylist() {
        Playlist playlist = PlaylistManager.getCurrentPlaylist();
        // The adapter takes the playlist's own list, not a copy; with no playlist the grid is
        // empty.
        adapter.items = playlist != null ? playlist.items : new ArrayList<AudioItem>();
        adapter.notifyDataSetChanged();
    }

    /**
     * Plays the track at index, or pauses it when it is the one playing. A remote track that is
     * not downloaded is downloaded first and then plays; tapping it while it downloads cancels.
     */
    private void onTrackClicked(int index) {
        AudioItem item = adapter.items.get(index);
        // The pause check comes first, so tapping a remote track that plays pauses it instead of
        // touching the cache.
        if (index == AudioService.getPlayingIndex() && AudioService.isPlaying()) {
            startService(new Intent(AudioService.ACTION_PAUSE, null, this, AudioService.class));
        } else if (item.isRemote() && AudioService.getCachedPath(item) == null) {
            // While unbound the status is null, which matches neither downloading state, so the
            // branch below reports through the Toast because cache is null.
            CacheItem.ItemStatus status = cache != null ? cache.getItem(item.path).status : null;
            if (status == CacheItem.ItemStatus.QUEUED || status == CacheItem.ItemStatus.DOWNLOADING) {
                cache.cancelDownload(item.path);
            } else if (cache == null || !cache.download(item.path, false, true, PendingIntent.getService(this, index,
                    AudioService.createPlayIntent(this, index), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))) {
                Toast.makeText(this, R.string.track_not_downloaded, Toast.LENGTH_SHORT).show();
            }
        } else {
            startService(AudioService.createPlayIntent(this, index));
        }
    }

    /** Shows the progress dialog while AudioLoader reads item's tags on a worker thread. */
    private void showTrackInfo(AudioItem item) {
        // Cleared before each load so that a failure from an earlier load does not choose the
        // follow-up of this one.
        lastError = null;
        showDialog(3);
        AudioLoader.LoadCallback callback = new AudioplayerActivity$16(this, item);
        // AudioLoader.load reads on the calling thread, so it runs off the main thread; after a
        // failed load, lastError chooses between AudioplayerActivity$19 and
        // AudioplayerActivity$18.
        new Thread(() -> {
            if (!AudioLoader.load(this, item, callback)) {
                runOnUiThread(lastError != null ? new AudioplayerActivity$19(this) : new AudioplayerActivity$18(this, item));
            }
        }).start();
    }

    /** Hands the tags read on the worker thread to AudioplayerActivity$17 on the main thread. */
    static void handleLoadedTrack(AudioplayerActivity activity, AudioItem item, TrackInfo2 trackInfo2) {
        // Missing tags become "", e.g. artist null and album "X" give TrackInfo("", "X", ""), so
        // resetPlayback's length check and the format strings never see null.
        TrackInfo trackInfo = new TrackInfo(orEmpty(trackInfo2.artist), orEmpty(trackInfo2.album), orEmpty(trackInfo2.genre));
        TrackInfoCallback callback = new AudioplayerActivity$17(activity, item);
        // Posted to the main thread, because the callback runs on the loader's worker thread.
        activity.runOnUiThread(() -> callback.onInfoLoaded(trackInfo));
    }

    private static String orEmpty(String tag) {
        return tag != null ? tag : "";
    }

    static void clearTrackInfo(AudioplayerActivity activity) {
        activity.title = "";
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.description = "";
        activity.path = "";
        // With infoLoaded false, resetPlayback shows the bare title again.
        activity.infoLoaded = false;
    }

    /** Puts the fields into dialog 2's views when the dialog exists. */
    static void refreshTrackFields(AudioplayerActivity activity) {
        View dialog = activity.trackInfoView;
        // trackInfoView exists only after dialog 2 was first created; before that this does
        // nothing, and onPrepareDialog fills the views when the dialog shows.
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.info_title)).setText(activity.getString(R.string.info_title, activity.title));
            ((TextView) dialog.findViewById(R.id.info_artist)).setText(activity.getString(R.string.info_artist, activity.artist));
            ((TextView) dialog.findViewById(R.id.info_album)).setText(activity.getString(R.string.info_album, activity.album));
            ((TextView) dialog.findViewById(R.id.info_genre)).setText(activity.getString(R.string.info_genre, activity.genre));
            ((TextView) dialog.findViewById(R.id.info_description)).setText(activity.getString(R.string.info_description, activity.description));
            ((TextView) dialog.findViewById(R.id.info_path)).setText(activity.getString(R.string.info_path, activity.path));
        }
    }

    /**
     * Brings the playback controls in line with AudioService: the playing track marked in the
     * grid, its title (with its artist once its info is loaded) and the play/pause word.
     */
    static void resetPlayback(AudioplayerActivity activity) {
        Playlist playlist = AudioService.getPlaylist();
        int index = AudioService.getPlayingIndex();
        String text = "";
        // Out-of-range or -1 indexes leave the text empty; the artist is appended only when loaded
        // info is for this track's path and is not empty.
        if (playlist != null && index >= 0 && index < playlist.items.size()) {
            AudioItem item = playlist.items.get(index);
            text = activity.infoLoaded && item.path.equals(activity.path) && activity.artist.length() > 0
                    ? activity.getString(R.string.now_playing_artist, item.title, activity.artist) : item.title;
        }
        activity.nowPlaying.setText(text);
        activity.playPause.setText(AudioService.isPlaying() ? R.string.pause : R.string.play);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 2 and 3 are the ones used with showDialog on this page; the inflated view is kept
        // for refreshTrackFields.
        if (id == 2) {
            trackInfoView = getLayoutInflater().inflate(R.layout.track_info, null);
            return new AlertDialog.Builder(this).setTitle(R.string.track_info)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok, null).create();
        } else if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setMessage(getString(R.string.loading_track_info));
            return progress;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // onCreateDialog runs once per id, so the fields are refreshed each time dialog 2 is shown
        // again.
        if (id == 2) {
            refreshTrackFields(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audioplayer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete item is offered only while bound to the cache and while the current track is
        // a downloaded remote track.
        menu.findItem(R.id.menu_delete_download).setVisible(cache != null && currentDownload() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    /** The playlist's current track when it is a downloaded remote track, else null. */
    private AudioItem currentDownload() {
        Playlist playlist = AudioService.getPlaylist();
        AudioItem item = playlist != null && playlist.currentIndex < playlist.items.size() ? playlist.items.get(playlist.currentIndex) : null;
        return item != null && item.isRemote() && AudioService.getCachedPath(item) != null ? item : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more_apps) {
            new Googleplay_1593096302_135c132fa3().runIntent(this);
        } else if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (item.getItemId() == R.id.menu_delete_download) {
            cache.deleteItem(currentDownload().path);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Follows PlaylistManager's broadcasts. */
    private class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only PLAYLIST_NOT_LOADED triggers expanding; loaded, expanded and ERROR answers all
            // call showPlaylist, which shows an empty grid when no playlist is current.
            if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else {
                showPlaylist();
            }
        }
    }

    /** Follows the audio cache's broadcasts: each track's state in the grid, and errors. */
    private class CacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ERROR broadcasts with a message show a Toast; every cache broadcast redraws the
            // grid's states and rechecks the delete item.
            String message = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.ERROR_MESSAGE");
            if (intent.getAction().endsWith(".ERROR") && message != null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    /** Takes the bound AudioCacheService and selects the page's cache. */
    private class CacheConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder hands out the service, used here through CacheController; selectCache
            // points it at the page's cache, and the grid redraws because statuses can now be
            // read.
            cache = (CacheController) ((ServiceBinder<?>) binder).getService();
            cache.selectCache(CACHE_FILENAME);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Back to null, so the grid shows READY and taps on undownloaded tracks show the
            // Toast.
            cache = null;
        }
    }

    /** Follows AudioService's state. */
    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each state change refreshes the controls and the menu, since the current track may
            // now be a downloaded one.
            resetPlayback(AudioplayerActivity.this);
            invalidateOptionsMenu();
        }
    }

    private static class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;

        TrackHolder(View view) {
            super(view);
            title = view.findViewById(R.id.track_title);
            state = view.findViewById(R.id.track_state);
        }
    }

    /** The grid's cells: one title a track. */
    private class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        List<AudioItem> items = new ArrayList<>();

        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audioplayer_track, parent, false));
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            AudioItem item = items.get(position);
            holder.title.setText(item.title);
            holder.state.setVisibility(item.isRemote() ? View.VISIBLE : View.GONE);
            if (item.isRemote()) {
                // cache_states is indexed by the status's ordinal, so its entries must follow
                // ItemStatus's declaration order; a file found through AudioService.getCachedPath
                // shows as DOWNLOADED whatever the status.
                CacheItem.ItemStatus status = cache != null ? cache.getItem(item.path).status : CacheItem.ItemStatus.READY;
                boolean downloaded = AudioService.getCachedPath(item) != null;
                holder.state.setText(getResources().getStringArray(R.array.cache_states)[(downloaded ? CacheItem.ItemStatus.DOWNLOADED : status).ordinal()]);
            }
            boolean marked = position == AudioService.getPlayingIndex();
            holder.itemView.setBackgroundColor(ContextCompat.getColor(AudioplayerActivity.this, marked ? R.color.track_playing : R.color.track));
            // The position is read at click time, so a tap follows the holder after items move,
            // while the long press uses the item captured at bind time.
            holder.itemView.setOnClickListener(view -> onTrackClicked(holder.getAdapterPosition()));
            holder.itemView.setOnLongClickListener(view -> {
                showTrackInfo(item);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
