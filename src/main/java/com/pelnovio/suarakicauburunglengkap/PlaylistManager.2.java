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
 * This IntentService loads, expands or saves a playlist in a background thread.
 * A running {@link #loader} or {@link #expander} can be cancelled with the cancel action.
 * Results are reported through local broadcasts. <br>
 */

public class PlaylistManager extends IntentService {

    /**
     * The service matches intents against these exact strings, and receivers must register for the
     * broadcast strings as written. Changing a value silently breaks whichever side still uses the
     * old one.
     */
    private static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.action.CANCEL";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys use a shorter prefix than the actions, without the Audioplayer segment. Senders
     * must use these constants rather than rebuilding the names from the action prefix.
     */
    private static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Name of the shared preferences holding the manager status
    private static final String PREFS_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager";

    // The currently loaded or expanded playlist
    private static Playlist currentPlaylist = null;

    // Status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Cancel
    private volatile boolean cancelled;

    // Broadcast manager
    private LocalBroadcastManager broadcastManager;

    // File loader
    private volatile Playlist.PlaylistFile loader;

    // Expander
    private volatile Playlist.PlaylistExpander expander;

    public PlaylistManager() {

        // IntentService uses this name for its single worker thread, so every intent is handled in
        // turn and never concurrently.
        super("Audioplayer_1593085323_1f953df115_PlaylistManager");
    }

    // ===========================================================
    // getters
    // ===========================================================

    /**
     * Returns true if the manager is expanding a playlist
     *
     * @param context
     * @return
     */

    static boolean isExpanding(ContextWrapper context) {

        // Reads the persisted status rather than the field, so callers outside the service get the
        // last value written by any instance.
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the manager is loading a playlist or expanding
     *
     * @param context
     * @return
     */

    static boolean isLoading(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        // An expand counts as loading.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the manager is saving a playlist or expanding
     *
     * @param context
     * @return
     */

    static boolean isSaving(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        // An expand also counts as saving, because it may end with a save when
        // EXTRA_SAVE_AFTER_EXPANDING is set.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns the current status of the manager.
     *
     * @param context
     * @return
     */

    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The "STATUS" key must match the key setStatus passes to putStatus.
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // constant, for example after a PlaylistStatus constant is renamed.
            theStatus = PlaylistStatus.valueOf(statusName);
        }

        return theStatus;
    }

    /**
     * Returns the name prefix shared by the manager's actions.
     *
     * @return
     */

    public static String getActionPrefix() {

        // This equals PREFS_NAME plus a trailing dot and is the prefix of every action string.
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593085323_1f953df115.PlaylistManager.";
    }

    /**
     * Returns the currently loaded or expanded playlist, null if none
     *
     * @return
     */

    static Playlist getCurrentPlaylist() {

        // The field is static, so the playlist outlives a single service instance for as long as
        // the process lives.
        return currentPlaylist;
    }

    // ===========================================================
    // setters
    // ===========================================================

    /**
     * Creates an intent that asks the manager to load a file, whatever its age
     *
     * @param context
     * @param fileName
     * @return
     */

    static Intent createLoadIntent(Context context, String fileName) {

        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the age check, because loadPlaylist only checks when maxAge >
        // 0. Without this extra, onHandleIntent would default to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist
     */

    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;
    }

    // ===========================================================
    // business logic
    // ===========================================================

    /**
     * Loads a playlist file. Returns null if it could not be loaded, or if maxAge is positive
     * and the file is older than maxAge.
     *
     * @param fileName
     * @param maxAge
     * @return
     */

    private Playlist loadPlaylist(String fileName, long maxAge) {

        Playlist playList = null;

        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // request. Example: now=1,000,000 and lastModified=900,000 give age 100,000, which
                // passes a maxAge of 86,400,000.
                long nowMillisecs = System.currentTimeMillis();
                loader.load(this, fileName);
                // A cancelled load returns null here and leaves the status as the caller set it. A
                // failed load returns null with ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillisecs = nowMillisecs - loader.lastModified;
                    // A negative age means lastModified is later than now. It is treated as stale,
                    // but only when maxAge is positive.
                    if (maxAge > 0 && (ageMillisecs < 0 || ageMillisecs > maxAge)) {
                        // Abort load because we went past max age or could not compute age
                        setStatus(PlaylistStatus.STALE);
                        // The result is null, so onHandleIntent sends PLAYLIST_NOT_LOADED with
                        // status STALE.
                        return playList;
                    }
                    playList = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // Notify the audio service about the newly *loaded* (not yet expanded) playlist.
                    AudioService.onPlaylistLoaded(playList);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playList;
            } catch (FileNotFoundException e) {
                // This catch must stay before IOException, because FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playList;
    }

    /**
     * Saves a playlist to a file.
     *
     * @param hintPlaylist The playlist to save
     * @param saveAs       The filename to save as
     */

    private void savePlaylist(Playlist hintPlaylist, String saveAs) {

        // A null playlist or a null or empty name skips straight to ERROR_SAVING.
        if (hintPlaylist != null && saveAs != null && !"".equals(saveAs)) {
            setStatus(PlaylistStatus.SAVING);

            // The saver is stored in the loader field, and onDestroy leaves it alone while the
            // status is SAVING.
            loader = new Playlist.PlaylistFile(hintPlaylist);
            try {
                loader.save(this, saveAs);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(saveAs);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // broadcastError reads the status field, so setStatus must come first.
        broadcastError(saveAs, null);
    }

    /**
     * Sets and persists the manager status.
     *
     * @param newStatus
     */

    private void setStatus(PlaylistStatus newStatus) {

        // The field is set first because the broadcast methods read it, not the preferences.
        status = newStatus;
        putStatus("STATUS", newStatus);
    }

    /**
     * Use the broadcast manager to tell that the playlist was saved with this file name
     *
     * @param saveAs
     */

    private void broadcastSaved(String saveAs) {

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, saveAs);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Persists a key-value pair
     *
     * @param key
     * @param value
     */

    private void putStatus(String key, PlaylistStatus value) {

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so readStatus sees the new value as soon as this
                // returns. It runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Use the broadcast manager to tell the user that an error was encountered
     */

    private void broadcastError(String fileName, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name()); // Always included
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    // ===========================================================
    // overrides
    // ===========================================================

    @Override
    public void onCreate() {

        // Every broadcast method uses broadcastManager without a null check, so it must be
        // assigned here in onCreate.
        super.onCreate();

        // Get a broadcast manager reference
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancellation sets the loader state directly. A save is never interrupted, but an expand
     * always is.
     */
    @Override
    public void onDestroy() {

        // Do not cancel the loader while saving
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Intent-based command dispatcher. Uses the intent's extras to pass qualifiers
     *
     * @param intent
     */

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is set before validation, so an empty name still ends as ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // The default of 86,400,000 ms equals 24 × 60 × 60 × 1000, one day. createLoadIntent
            // always passes 0.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);  // Default one day
            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }

            Playlist playList = loadPlaylist(fileName, maxAge);
            // Cancellation takes priority, so a playlist that loaded before a cancel arrived is
            // not broadcast.
            if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
            } else if (playList != null) {
                broadcastLoaded(fileName, playList);
            } else {
                broadcastNotLoaded(fileName);
            }
        } else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);
            // The static current playlist supplies the id, title and playlist-wide fields for the
            // expansion.
            Playlist hintPlaylist = currentPlaylist;
            String hintPlaylistId = null;

            // We can't proceed without playlist hints
            if (hintPlaylist != null) {
                hintPlaylistId = hintPlaylist.id;  // Used in the error broadcasts
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Get the resource identifiers
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String fileName = intent.getStringExtra(EXTRA_FILENAME); // Used if we need to save the expanded playlist
            boolean saveAfterExpanding = false;
            // A null file name passes this test, so the save flag is still read. savePlaylist then
            // rejects the null name with ERROR_SAVING.
            if (!"".equals(fileName)) {
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            Playlist playList = null;
            // The cancel flag is checked before any resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, hintPlaylist.id);
                return;
            } else if (hintPlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    expander = new Playlist.PlaylistExpander(hintPlaylist.id, hintPlaylist.title);
                    if (expander != null) {

                        // All four IDs must be supplied. A missing extra gives 0, and
                        // getStringArray rejects 0 with Resources.NotFoundException.
                        String[] fileLocations = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // Copy the playlist-wide fields from the hint playlist
                        expander.creator = hintPlaylist.creator;
                        // The track arrays come from resources, but these playlist-wide fields
                        // come only from the hint playlist.
                        expander.image = hintPlaylist.image;
                        expander.annotation = hintPlaylist.annotation;
                        expander.info = hintPlaylist.info;

                        // Run this on the same intent dispatching thread
                        playList = expander.expand(fileLocations, titles, descriptions, trackTypes).getPlaylist();
                    }
                }
            }

            // Broadcast the playlist or notify the error
            if (expander != null && expander.isCancelled())
            {
                // A cancelled expander wins over any partial result.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, hintPlaylistId);
            } else if (playList != null)
            {
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(playList);

                // broadcastExpanded also replaces the current playlist, so a later ACTION_SAVE
                // writes the expanded list.
                broadcastExpanded(playList);

                // Save after expanding if asked to
                if (saveAfterExpanding) {
                    // The save runs after the EXPANDED broadcast, and the status then moves on to
                    // SAVED or ERROR_SAVING.
                    savePlaylist(playList, fileName);
                }
            } else  // Non-recoverable error
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, hintPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String saveAs = intent.getStringExtra(EXTRA_FILENAME);
            // This saves the static current playlist. If none is set, the result is ERROR_SAVING.
            savePlaylist(currentPlaylist, saveAs);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand()
        }
    }

    private void broadcastExpanded(Playlist expanded) {

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is set before sending, so any receiver that calls getCurrentPlaylist gets
        // the expanded list.
        currentPlaylist = expanded;

        // Only the playlist ID is included
        intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String fileName) {

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why loading stopped, for example STALE, NOT_FOUND or
        // ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastLoaded(String fileName, Playlist playList) {

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is set before sending, so receivers can fetch it through
        // getCurrentPlaylist.
        currentPlaylist = playList;

        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_PLAYLIST_ID, playList.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * This runs on the main thread, unlike onHandleIntent, so a cancel reaches the loader or
     * expander while a job is running. The cancelled flag is volatile because the worker thread
     * reads it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;

                // Forward to the file loader if it exists
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Bring the service down
                stopSelf();
            }
        }

        // The super call must stay, because it queues the intent for onHandleIntent. A CANCEL
        // intent arriving there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
