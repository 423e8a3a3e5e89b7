/*
 * Runs playlist work on the IntentService worker thread: loading a playlist file, expanding the
 * current playlist from string-array resources, and saving a playlist to a file, each reported as
 * a local broadcast. Each step records a status both in a volatile field and in private
 * SharedPreferences, so the static helpers such as readStatus can answer from any component even
 * when the service is not running. The static currentPlaylist links the actions: a successful load
 * or expand replaces it, and expand and save read it, so a playlist must be loaded or set before
 * either of them is requested. Cancel requests are caught in onStartCommand on the main thread,
 * which flips flags that the worker checks, while onDestroy stops a running read or expansion.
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

/**
 * An {@link android.app.IntentService} subclass that loads, expands and saves playlists on a worker thread
 * and reports the results as local broadcasts.
 */
public class Audioplayer_1593095422_8302f53e91_PlaylistManager extends IntentService {

    public static final String ACTION_ERROR =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.broadcast.ERROR";
    public static final String ACTION_CANCEL =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.action.CANCEL";
    /**
     * Holds the same string as EXTRA_MANAGER_STATUS, so receivers of error and not-loaded
     * broadcasts read the status name under one key.
     */
    public static final String EXTRA_MANAGER_ERROR_CODE =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";

    public static final String ACTION_LOAD =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.action.SAVE";
    public static final String EXTRA_MANAGER_FILENAME =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MANAGER_FILES_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MANAGER_TITLES_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_MANAGER_DESCRIPTIONS_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_MANAGER_TRACK_TYPES_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MANAGER_PLAYLIST_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MANAGER_SAVE_AFTER_EXPANDING =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MANAGER_MAX_AGE_MILLISECS =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_LOADED =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_SAVED =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String EXTRA_MANAGER_STATUS =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";

    private static final String PREFERENCES_NAME =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it is shared by every instance of the service; it is replaced only after a
     * successful load or expansion, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * These four fields are volatile because onStartCommand and onDestroy run on the main thread
     * while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1593095422_8302f53e91_PlaylistManager() {
        super("Audioplayer_1593095422_8302f53e91_PlaylistManager");
    }

    // Call with Context.startService(Context, Intent);
    static Intent createLoadIntent(Context context,
                                   String filename
    ) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095422_8302f53e91_PlaylistManager.class);
        intent.putExtra(EXTRA_MANAGER_FILENAME, filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist, which only checks the
        // age when it is positive; without this extra, onHandleIntent would use one day instead.
        intent.putExtra(EXTRA_MANAGER_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist from the given file, unless a positive maximum age is given and the file is older than it.
     * @param filename file to load the playlist from
     * @return the loaded playlist, or null if it was not loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
        // Kept in the field rather than a local so onStartCommand and onDestroy can hard-cancel an
        // open that is in progress.
        loader = new Playlist.PlaylistFile();

        Playlist playlist = null;

        if (loader != null) {
            PlaylistStatus loaderStatus;

            try {
                // Taken before open, so the file's age is measured from when loading started, not
                // from when open returned.
                long now = System.currentTimeMillis();

                loader.open(this, filename);

                // If the loader was cancelled, this returns null without setting a status, so the
                // status the caller set (LOADING) remains. A failed loader sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age of the file's timestamp
                    long age = now - loader.timestamp;

                    // Example with a one-day limit of 86,400,000 ms: a timestamp 90,000,000 ms old
                    // gives age > limit and STALE; a timestamp in the future gives a negative age
                    // and is also STALE; any age with a limit of 0 passes.
                    if (maxAgeMilliSeconds > 0 && (age < 0L || age > maxAgeMilliSeconds)) {
                        // Playlist is stale/not trusted
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // AudioService is told about the playlist here, before onHandleIntent
                    // publishes it as currentPlaylist and broadcasts it.
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass and would otherwise fall into ERROR_LOADING.
                loaderStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                loaderStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(loaderStatus);
        }

        return playlist;
    }

    /**
     * Reads the persisted status instead of the instance field, so callers get the last status
     * written by any instance; it falls back to UNKNOWN when the key has never been written.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Matches the start of the ACTION_ constants only; the EXTRA_ keys use a shorter prefix.
     */
    public static String getActionPrefix() {
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095422_8302f53e91.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) { Audioplayer_1593095422_8302f53e91_PlaylistManager.currentPlaylist = playlist; }

    /**
     * A null playlist, a null or empty filename, or an IOException from write all end in
     * ERROR_SAVING plus an error broadcast; only a completed write sends ACTION_PLAYLIST_SAVED.
     */
    private void save(Playlist playlist, String filename) {
        boolean error = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            error = false;
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field feeds onDestroy and the status extras in broadcasts, and the preference feeds the
     * static readers, so both are updated together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_MANAGER_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a status read through readStatus right after
                // setStatus returns already shows the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The error code is whatever status was set last, so callers must call setStatus before
        // broadcastError.
        intent.putExtra(EXTRA_MANAGER_ERROR_CODE, status.name());
        if (filename != null) intent.putExtra(EXTRA_MANAGER_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_MANAGER_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() { return Audioplayer_1593095422_8302f53e91_PlaylistManager.currentPlaylist; }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast goes through this instance, so it must be set before any intent is
        // handled, which onCreate guarantees.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; a read or write is forced into CANCELLED in any
        // other status, and a started or running expander is always cancelled.
        boolean cancel = status != PlaylistStatus.SAVING; // Don't cancel saves!
        if (cancel && loader != null && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED; // Cancel "hard"
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding reports true for the whole load, including the
                // filename check.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_MANAGER_FILENAME);
                // The one-day default (86,400,000 ms) applies only when the extra is absent;
                // createLoadIntent always passes 0, which disables the age check.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MANAGER_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L); // 1 day
                Playlist playlist = null;
                boolean error = true;
                if (filename != null && !"".equals(filename)) {
                    error = false;
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                }
                if (error) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(ACTION_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Published before the broadcast is sent, so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        Audioplayer_1593095422_8302f53e91_PlaylistManager.currentPlaylist = playlist;
                        i.putExtra(EXTRA_MANAGER_FILENAME, filename);
                        i.putExtra(EXTRA_MANAGER_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                } else {
                    // Covers stale, missing and unreadable files, and a failed open. The status
                    // extra tells them apart.
                    Intent i = new Intent();
                    i.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_MANAGER_STATUS, status.name());
                    i.putExtra(EXTRA_MANAGER_FILENAME, filename);
                    broadcastManager.sendBroadcast(i);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on currentPlaylist; when none is set, it ends in ERROR_EXPANDING
                // with no playlist id in the error broadcast.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audioplayer_1593095422_8302f53e91_PlaylistManager.currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each resource id defaults to 0 when its extra is missing, and all four
                    // arrays are passed together to expand.
                    int filesResId = intent.getIntExtra(EXTRA_MANAGER_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_MANAGER_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_MANAGER_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_MANAGER_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_MANAGER_FILENAME);
                    // A null filename passes this test, but save then rejects it and reports
                    // ERROR_SAVING after the expanded broadcast has been sent.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_MANAGER_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded = null;
                    // A cancel that arrived before expansion started ends the intent here without
                    // creating an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The expander takes the file prefix, title affixes and base URL
                                // from the current playlist, so the expanded playlist keeps them.
                                expander.filePrefix = playlist.filePrefix;
                                expander.titlePostfix = playlist.titlePostfix;
                                expander.titlePrefix = playlist.titlePrefix;
                                expander.baseUrl = playlist.baseUrl;
                                expanded = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                            }
                        }
                    }
                    // A cancel during expansion is checked before the result, so a partly expanded
                    // playlist is neither published nor saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Order matters: AudioService gets the expanded playlist first, then
                        // currentPlaylist is replaced and the broadcast goes out, and only after
                        // that the optional save runs.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1593095422_8302f53e91_PlaylistManager.currentPlaylist = expanded;
                            i.putExtra(EXTRA_MANAGER_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        if (save) {
                            // The status moves from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING, each change persisted.
                            save(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at the moment the intent is handled, which
                // may be a playlist expanded by an earlier intent in the queue.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audioplayer_1593095422_8302f53e91_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_MANAGER_FILENAME);
                save(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here because onStartCommand runs on the main thread right away, while
        // onHandleIntent would only reach the cancel after the work already queued; the intent is
        // still passed to super and later reaches onHandleIntent, where it does nothing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED; // Cancel "hard"
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which cancels again if the loader or expander is still
            // busy.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
