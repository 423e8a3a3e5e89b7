/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each step writes a PlaylistStatus to
 * SharedPreferences as well as to a field, so the static query methods can read the state from any
 * context while no service instance is running. The playlist being worked on is kept in a static
 * field, shared with callers through getCurrentPlaylist and setCurrentPlaylist. A load or
 * setCurrentPlaylist must put a playlist there before an expand or save can use it. Cancellation
 * is caught on the main thread in onStartCommand and reaches the worker through volatile fields.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593085610_1cbba6884a_PlaylistManager extends IntentService {

    /**
     * Used both for the action names and for the broadcast names, and exposed through
     * getActionPrefix.
     */
    private static final String ACTION_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085610_1cbba6884a.PlaylistManager.";
    /**
     * Name of the preferences file that holds the status under the key "STATUS", so getStatus can
     * read it without a service instance.
     */
    private static final String PREFS_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085610_1cbba6884a.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";

    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    /**
     * Set in onCreate, so broadcasts can be sent from the first intent onward; local broadcasts
     * reach only receivers in this process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Holds the last value passed to setStatus, which is copied into error and not-loaded
     * broadcasts; volatile because onDestroy reads it on the main thread while the worker writes
     * it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by a cancel request and read on the worker; the shown code only
     * ever sets it to true, so it stays set for the life of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the file operation in progress, for a load or a save, so that cancel and onDestroy can
     * mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance; a successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns UNKNOWN when the key is absent; otherwise valueOf parses the stored name, which
     * saveStatus always writes with name(), so it maps back to a constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                String stringPref = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(stringPref);
            }
        }
        return status;
    }

    /**
     * Reads the persisted value rather than the field, so the answer holds even when called from
     * an activity while the service is stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Updates the in-memory copy and the persisted copy together; commit writes synchronously, so
     * a static getStatus call sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Receivers learn which failure occurred from EXTRA_STATUS, so setStatus must run before this
     * call; filename and ID are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    public Audioplayer_1593085610_1cbba6884a_PlaylistManager() {
        super("Audioplayer_1593085610_1cbba6884a_PlaylistManager");
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind the work that onHandleIntent is running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        // Cancel intents are still passed on and queued, but the worker branch for them does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String path = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the maximum age is 86,400,000 ms, which is one day;
                // createLoadIntent passes 0, which turns the age check in loadPlaylist off.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (path == null || "".equals(path)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(path, null);
                    return;
                }
                Playlist playlist = loadPlaylist(path, maxAgeMillisecs);
                // Any of the three cancel signals overrides the result, so a playlist that did
                // load is still reported as CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(path, null);
                } else {
                    if (playlist != null) {

                        //broadcast loaded playlist
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast goes out, so a
                            // receiver that calls getCurrentPlaylist gets the new one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, path);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }

                    } else {
                        // EXTRA_STATUS carries whatever loadPlaylist left. That is STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, path);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expands the playlist that is already current rather than one named in the
                // intent; if none is set, the result is ERROR_EXPANDING and an error broadcast
                // with no extras.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpand = false;
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = playlist.id;
                    // All four array resource IDs need to be supplied; an absent extra reads as 0,
                    // which is not a valid resource ID for getStringArray.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String path = intent.getStringExtra(EXTRA_FILENAME);
                    // A null path passes this check, because "".equals(null) is false, so the save
                    // flag is read; savePlaylist then rejects the null path with ERROR_SAVING.
                    if (!"".equals(path)) {
                        saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander with the same id and name, given the appId, author,
                            // appName and version of the source, so the expanded playlist keeps
                            // the source's identity with the new tracks added.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String filenames[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                expander.appId = playlist.appId;
                                expander.author = playlist.author;
                                expander.appName = playlist.appName;
                                expander.version = playlist.version;
                                expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before success, so a cancel during addTracks or
                    // build reports CANCELLED_EXPANDING even if a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // AudioService is told before the broadcast and before any save.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                            // The save runs within the same worker call, so the status moves
                            // straight on from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpand) {
                                savePlaylist(expandedPlaylist, path);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist; the intent supplies only the target path.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String path = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, path);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * A null playlist or a null or empty path gives ERROR_SAVING without touching the file.
     * Otherwise the loader field is pointed at the saver, so onDestroy can see it. Only
     * IOException is caught here.
     */
    private void savePlaylist(Playlist playlist, String path) {
        if (playlist == null || path == null || "".equals(path)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            if (loader != null) {
                try {
                    loader.save(Audioplayer_1593085610_1cbba6884a_PlaylistManager.this, path);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(path, null);
                }
            }
        }
    }

    private void broadcastPlaylistSaved(String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, path);
        broadcaster.sendBroadcast(broadcastIntent);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Builds the start intent for a load; a maximum age of 0 accepts the file whatever its
     * timestamp.
     */
    static Intent createLoadIntent(Context context,
                                   String path) {
        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Audioplayer_1593085610_1cbba6884a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, path);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Otherwise, a loader that is still loading or
        // saving is marked cancelled, and a pending or running expander is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns a playlist only when the status ends as FRESH; otherwise it returns null with the
     * status left at STALE, NOT_FOUND, ERROR_LOADING or LOADING, and the caller copies that status
     * into its broadcast.
     */
    private Playlist loadPlaylist(String path, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // The time is taken before the load starts, so the age is measured from the start
                // of the request, not from when reading finishes.
                long now = new java.util.Date().getTime();
                loader.load(Audioplayer_1593085610_1cbba6884a_PlaylistManager.this, path);
                // If the loader was cancelled, this returns null and leaves the status as LOADING.
                // If it failed, the status becomes ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // a positive max age rejects files saved too long ago or dated in the future
                    long age = now - loader.timestamp;
                    // For example, with a maximum of 86,400,000 ms, a timestamp 90,000,000 ms
                    // before now gives an age above the maximum, so the file is STALE; a timestamp
                    // 1,000 ms in the future gives an age of -1,000, which is also STALE.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(Audioplayer_1593085610_1cbba6884a_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist on the worker thread, before
                        // onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

}
