/*
 * Runs playlist load, expand and save requests one at a time on IntentService's worker thread.
 * Progress is recorded as a PlaylistStatus both in a volatile field and in private shared
 * preferences, so other components can poll it through the static status checks. Results go out as
 * local broadcasts carrying the status, filename or playlist id. Successful loads and expansions
 * replace the static current playlist, which later SAVE and EXPAND requests read. A CANCEL intent
 * is caught in onStartCommand before it is queued; it flags the running loader or expander and
 * stops the service.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {

    /**
     * Each action and broadcast name used in this class starts with this prefix; the extra keys
     * use a different one.
     */
    public static String getActionPrefix() {
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.";
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus commit even when called from
     * another component; it is UNKNOWN if nothing has been stored yet.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Passes a max age of 0, which makes loadPlaylist skip the staleness check; a LOAD intent
     * without this extra falls back to 86400000 ms (one day) in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.action.LOAD",
                null, context, PlaylistManager.class);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the open was cancelled
     * or failed. A cancelled open sets no status; the caller reports CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFile();
        PlaylistStatus newStatus = null;
        try {
            // The time is taken before open, so a slow open does not add to the computed file age.
            long currentTimeMillis = System.currentTimeMillis();
            loader.open(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long fileAgeMillisecs = currentTimeMillis - loader.timestamp;
                // Example: with maxAge 86400000 and a file written 90000000 ms ago, the age
                // exceeds the limit and STALE is set. A timestamp later than now gives a negative
                // age and is also stale. A maxAge of 0 or less reads the file regardless of age.
                if (maxAgeMillisecs > 0 && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    // Returning here skips the newStatus step below, so STALE stays recorded and
                    // onHandleIntent broadcasts PLAYLIST_NOT_LOADED with it.
                    return null;
                } else {
                    playlist = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } else if (loader.hasFailed()) {
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
        } catch (FileNotFoundException e) {
            newStatus = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            newStatus = PlaylistStatus.ERROR_LOADING;
        }
        if (newStatus != null) {
            setStatus(newStatus);
        }
        return playlist;
    }

    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public PlaylistManager() {
        // The name is given to IntentService's worker thread.
        super("Audioplayer_1593018003_90710ada6b_PlaylistManager");
    }

    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once here and used by every broadcast method, so results reach only receivers
        // registered in this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * These fields are written by onStartCommand and onDestroy on the main thread and read by
     * onHandleIntent on the worker thread; volatile makes those writes visible across the two
     * threads.
     */
    private volatile boolean cancelled;
    /**
     * This in-memory copy is what the broadcasts put in their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced on every load and save; during a save it holds the file being written, which is why
     * onDestroy checks for SAVING.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * commit writes synchronously, so getStatus sees the new value as soon as setStatus returns.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(
                "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps both copies in step: broadcasts read the field, and the static checks read
     * preferences.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Static, so it is shared across service instances and threads; successful loads and
     * expansions set it, and SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled on teardown unless the status is SAVING,
        // so a write in progress is not flagged.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sends the current status field, so callers set the status before calling; the filename and
     * id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, skips the write and falls through to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here leaves the code below as the shared failure path for both
                // rejected input and an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded before the arguments are checked, so pollers see the request
                // as started.
                setStatus(PlaylistStatus.LOADING);
                // Retrieve Arguments
                final String filename = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
                final long maxAgeMillisecs = intent.getLongExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Execute this method
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Check if method was cancelled
                if ( cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()) ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Otherwise broadcast with every result
                if (playlist == null) { // Empty or unable to load
                    Intent receiverIntent = new Intent();
                    receiverIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", status.name());
                    receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(receiverIntent);
                } else {
                    Intent receiverIntent = new Intent();
                    receiverIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new one.
                    currentPlaylist = playlist;
                    receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
                    receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(receiverIntent);
                }
            } else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Retrieve Arguments
                final Playlist previousPlaylist = PlaylistManager.getCurrentPlaylist();
                // Expansion builds on the current playlist, so without an earlier load or expand
                // it fails at once and the error carries neither filename nor id.
                if (previousPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String previousPlaylistId = previousPlaylist.id;
                // Each resource id defaults to 0 when absent and is passed straight to
                // getStringArray.
                final int filesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
                // An empty filename disables saving. An absent filename leaves the choice to the
                // flag, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                // Execute this method
                Playlist playlist = null;
                if ( cancelled ) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, previousPlaylistId);
                    return;
                }
                Resources resources = getResources();
                if ( resources != null ) {
                    expander = new Playlist.PlaylistExpander(previousPlaylist.id, previousPlaylist.name);
                    String[] filenames = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                    expander.currentIndex = previousPlaylist.currentIndex;
                    expander.shuffle = previousPlaylist.shuffle;
                    expander.currentPosition = previousPlaylist.currentPosition;
                    expander.repeat = previousPlaylist.repeat;
                    playlist = expander.expand(filenames, titles, descriptions, trackTypes).build();
                }
                // Check if method was cancelled
                if ( (expander != null && expander.isCancelled()) ) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, previousPlaylistId);
                    return;
                }
                // Otherwise broadcast with every result
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, previousPlaylistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The audio service is notified and currentPlaylist is replaced before
                    // PLAYLIST_EXPANDED goes out. Any save runs after that broadcast, so receivers
                    // get PLAYLIST_SAVED or an error afterwards.
                    AudioService.onPlaylistExpanded(playlist);
                    Intent receiverIntent = new Intent();
                    receiverIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(receiverIntent);
                    if (saveAfterExpand) {
                        savePlaylist(playlist, filename);
                    }
                }
            } else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the static current playlist; the intent supplies only the filename.
                setStatus(PlaylistStatus.SAVING);
                // Retrieve Arguments
                final String filename = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
                // Execute this method
                savePlaylist(currentPlaylist, filename);
            } else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.action.CANCEL".equals(action)) {
                // Ignore intent. Already handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches the running job at
     * once instead of waiting behind it. The CANCEL intent is still queued and then ignored in
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018003_90710ada6b.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
