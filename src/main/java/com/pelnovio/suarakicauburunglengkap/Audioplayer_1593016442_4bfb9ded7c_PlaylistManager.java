/*
 * An IntentService that loads, expands and saves one shared playlist, handling one request intent
 * at a time on its worker thread and reporting each outcome through local broadcasts. Each step
 * records a PlaylistStatus in a volatile field and also in private SharedPreferences under the key
 * "STATUS", so the static query helpers can read progress from other components without binding to
 * the service. The playlist that is loaded or expanded is kept in the static currentPlaylist, and
 * EXPAND and SAVE work from it, so a LOAD or a setCurrentPlaylist call must come first. A CANCEL
 * intent is handled on the main thread in onStartCommand by setting flags that onHandleIntent
 * checks once its work is done.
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

public class Audioplayer_1593016442_4bfb9ded7c_PlaylistManager extends IntentService {
    /**
     * Keys shared by request intents and result broadcasts; EXTRA_STATUS carries a PlaylistStatus
     * name in error and not-loaded broadcasts.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Set only by a CANCEL intent and never cleared here, so it lasts for the rest of this service
     * instance, which stopSelf then ends.
     */
    private volatile boolean cancelled;

    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
     * the main thread to cancel a running expansion.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Replaced for every load and every save, so a cancel always reaches the loader or writer that
     * is currently active.
     */
    private volatile Playlist.PlaylistFile playlistFile;

    /**
     * Static, so it outlives a single service instance and is shared through getCurrentPlaylist
     * and setCurrentPlaylist; EXPAND and SAVE read it, while LOAD and EXPAND replace it only when
     * they succeed.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Every action and broadcast string starts with the prefix that getActionPrefix returns.
     */
    public static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.action.SAVE";
    public static final String BROADCAST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.broadcast.ERROR";

    /**
     * Mirrored to preferences by setStatus; broadcasts report this field's value as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate, which must run before any broadcast helper is used.
     */
    private LocalBroadcastManager broadcastManager = null;

    public Audioplayer_1593016442_4bfb9ded7c_PlaylistManager() {
        // The name passed to super is the name IntentService gives its worker thread.
        super("Audioplayer_1593016442_4bfb9ded7c_PlaylistManager");
    }

    // A max age of 0 disables the staleness check when loading.
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent aimed at this service class, so startService delivers it to
        // onHandleIntent here.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593016442_4bfb9ded7c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * commit() writes synchronously on the calling thread, so the status is stored before any
     * broadcast that follows it and receivers calling getStatus see the new value.
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status is always included; the filename and playlist id are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager", MODE_PRIVATE);
        // A missing key yields UNKNOWN; a stored string that does not name a constant would make
        // valueOf throw IllegalArgumentException, but setStatus only ever stores name() values.
        return (sharedPreferences == null || !sharedPreferences.contains("STATUS")) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    public static String getActionPrefix() {
        // Receivers can match every action and broadcast of this service by testing for this
        // prefix.
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager.";
    }

    /**
     * Returns null when the header reports cancel (status left as it was) or failure
     * (ERROR_LOADING), when the file is stale, when it is missing, or on I/O error. Only a
     * successful load sets FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // A fresh loader for each load, kept in the field so that onStartCommand or onDestroy can
        // mark it cancelled while it is reading.
        this.playlistFile = new Playlist.PlaylistFile();
        if (this.playlistFile != null) {
            long currentTimeMillis;
            PlaylistStatus playlistStatus;
            Playlist playlist = null;
            try {
                // The clock is read before the header, so the file's age is measured from the
                // start of the load.
                currentTimeMillis = System.currentTimeMillis();
                this.playlistFile.readHeader(this, filename);
                if (this.playlistFile.isCancelled() || this.playlistFile.hasFailed()) {
                    if (this.playlistFile.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Age is now minus the header timestamp. With a max age of 86,400,000 and a file
                // written 90,000,000 ms ago, the age exceeds the max and the result is STALE. A future
                // timestamp gives a negative age and is also stale. Neither check applies when the
                // max age is <= 0.
                long fileAgeMillisecs = currentTimeMillis - this.playlistFile.timestamp;
                if (maxAgeMillisecs > 0 && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = this.playlistFile.readPlaylist(this);
                // FRESH is stored and AudioService is told before onHandleIntent runs its cancel
                // checks, so AudioService can receive a playlist that never becomes
                // currentPlaylist.
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException e) {
                // A missing file becomes NOT_FOUND without a stack trace, and any other I/O
                // failure becomes ERROR_LOADING; onHandleIntent sends the broadcast.
                playlistStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playlistStatus);
        }
        return null;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the stored status, so it reports the last value written, including one written by an
     * earlier service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only when the stored status is LOADING or EXPANDING; a missing key counts as UNKNOWN
     * and returns false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the write and goes straight to
        // ERROR_SAVING with an error broadcast.
        if (!(playlist == null || filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new Playlist.PlaylistFile(playlist);
            if (this.playlistFile != null) {
                try {
                    this.playlistFile.write(this, filename);
                    // SAVED and BROADCAST_SAVED happen only after write returns; an IOException
                    // falls through to ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * True only when the stored status is SAVING or EXPANDING, so a caller can tell that a write
     * may still follow an expansion.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016442_4bfb9ded7c.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * All status changes go through here so that the field and the stored preference stay equal.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only within this app's process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still pending or running is marked CANCELLED unless the status is
        // SAVING, so a write in progress is left to finish; a pending or running expander is
        // cancelled in either case.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistFile == null || (!this.playlistFile.isPending() && !this.playlistFile.isRunning()))) {
            this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService queues intents and handles them one at a time, so LOAD, EXPAND and SAVE
        // never overlap within one service instance.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the maximum age is 86,400,000 ms (24 × 3,600,000, one day);
                // createLoadIntent passes 0, which turns the check off.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // LOADING has already been stored, so a bad filename moves the status straight
                // from LOADING to ERROR_LOADING.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after the load, so a cancel that arrives mid-load gives
                // CANCELLED_LOADING and an error broadcast even if a playlist was read, and
                // currentPlaylist is left unchanged.
                if (!this.cancelled
                        && (this.playlistFile == null || !this.playlistFile.isCancelled())
                        && (this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
                    if (loaded != null) {
                        Intent receiverIntent = new Intent();
                        receiverIntent.setAction(BROADCAST_LOADED);
                        receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only here, on a load that succeeded and was
                        // not cancelled.
                        currentPlaylist = loaded;
                        receiverIntent.putExtra(EXTRA_FILENAME, filename);
                        receiverIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                        this.broadcastManager.sendBroadcast(receiverIntent);
                        return;
                    }
                    // A header that reported cancel is caught by the check above, so the status
                    // sent here is STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
                    Intent receiverIntent = new Intent();
                    receiverIntent.setAction(BROADCAST_NOT_LOADED);
                    receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    receiverIntent.putExtra(EXTRA_STATUS, this.status.name());
                    receiverIntent.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(receiverIntent);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A snapshot of the shared playlist, so a setCurrentPlaylist call made during
                // expansion does not change the source of this run.
                Playlist source = currentPlaylist;
                if (source != null) {
                    String sourceId = source.id;
                    Resources resources = getResources();
                    // A missing resource extra leaves 0, and getStringArray then throws
                    // Resources.NotFoundException instead of producing a null playlist.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag set and a filename that is not the empty string; a
                    // null filename passes this test, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpand = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist;
                    // A cancel that arrived before expansion began ends the run with
                    // CANCELLED_EXPANDING, reporting the source id.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        playlist = null;
                        return;
                    } else if (source == null || resources == null) {
                        playlist = null;
                    } else {
                        // The expander takes the source's id and name, then the metadata below;
                        // the tracks come from four parallel string arrays in resources.
                        this.playlistExpander = new Playlist.PlaylistExpander(source.id, source.name);
                        if (this.playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            this.playlistExpander.author = source.author;
                            this.playlistExpander.artwork = source.artwork;
                            this.playlistExpander.genre = source.genre;
                            this.playlistExpander.displayName = source.displayName;
                            playlist = this.playlistExpander.setTracks(files, titles, descriptions, trackTypes).build();
                        } else {
                            playlist = null;
                        }
                    }
                    // A cancel during the build wins over a built playlist: CANCELLED_EXPANDING is
                    // broadcast and currentPlaylist stays as the source.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourceId);
                        return;
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before currentPlaylist is
                        // replaced. The broadcast carries the new playlist's id.
                        AudioService.onPlaylistExpanded(playlist);
                        Intent receiverIntent = new Intent();
                        receiverIntent.setAction(BROADCAST_EXPANDED);
                        receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        receiverIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(receiverIntent);
                        // The save runs after the expanded broadcast and reports its result
                        // separately, through BROADCAST_SAVED or BROADCAST_ERROR.
                        if (saveAfterExpand) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        // Reached when resources are unavailable or the build returns null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored before the filename is read; savePlaylist stores it again only
                // if its input checks pass.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else {
                // CANCEL is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so a CANCEL takes effect while the worker is
        // still busy with an earlier intent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            Playlist.PlaylistFile file = this.playlistFile;
            if (file != null) {
                file.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
            Playlist.PlaylistExpander expander = this.playlistExpander;
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued by super, but onHandleIntent ignores it because it
        // matches no handled action.
        return super.onStartCommand(intent, flags, startId);
    }
}
