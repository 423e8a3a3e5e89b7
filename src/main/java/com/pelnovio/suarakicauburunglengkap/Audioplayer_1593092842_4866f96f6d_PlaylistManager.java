/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * action intent at a time, and reports each outcome as a local broadcast. Each step records a
 * PlaylistStatus both in the volatile field and in a private preferences file, and the static
 * helpers such as isLoading read that file, so other components can see progress without binding
 * to the service. The static loadedPlaylist carries a result from a load or an expansion to later
 * SAVE intents and to getLoadedPlaylist callers. Cancel intents are handled on the main thread in
 * onStartCommand, which flags the in-flight file or expander; onHandleIntent checks those flags
 * only after the work returns.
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

public class Audioplayer_1593092842_4866f96f6d_PlaylistManager extends IntentService {
    /**
     * The preferences file name is built from this prefix in both putStatus and readStatus, so the
     * two must keep using the same expression or readers will see only UNKNOWN.
     */
    private static final String PACKAGE_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.";
    private static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092842_4866f96f6d.PlaylistManager.broadcast.ERROR";
    /**
     * Key under which setStatus stores the status name in the preferences file.
     */
    private static final String PREF_STATUS = "STATUS";
    public static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onDestroy and onStartCommand run on the main thread and read it while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance; it is replaced after a fresh load or a
     * successful expansion, and ACTION_SAVE saves whatever it holds at that moment.
     */
    private static Playlist loadedPlaylist;
    /**
     * Set to true only in onStartCommand when a cancel intent arrives; onHandleIntent reads it
     * after a load and before an expansion.
     */
    private volatile boolean cancelled;
    /**
     * Holds the file operation that is currently running, so onStartCommand and onDestroy can mark
     * it CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Creates an intent to load the {@link Playlist} with the given filename.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 switches off the staleness check in loadPlaylist, so this intent accepts
        // the file however old it is. Without the extra, onHandleIntent would use its one-day
        // default.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593092842_4866f96f6d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the {@link Playlist} contained in the file with the given filename.
     *
     * @return the loaded playlist, or {@code null} if it could not be loaded or is older than maxAge
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Sets status to STALE, FRESH, NOT_FOUND or ERROR_LOADING. If the file loader reports
        // cancelled, the status is left as the caller set it.
        Playlist result = null;
        // Assigned to the field before load runs, so a cancel arriving during the load can reach
        // this object.
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                // A FileNotFoundException becomes NOT_FOUND and any other IOException becomes
                // ERROR_LOADING. The narrower catch has to stay first because
                // FileNotFoundException is a subclass of IOException.
                playlistFile.load(this, filename);
                // Stop if the load did not complete
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // A cancelled load that did not fail leaves the status at LOADING, and
                    // onHandleIntent then turns it into CANCELLED_LOADING.
                    if (playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return result;
                }

                // Example: with maxAge 86400000 and a file modified 90000000 ms ago, fileAge is
                // above maxAge, so the status becomes STALE and null is returned. A negative age,
                // meaning a modification time in the future, is also treated as stale. With maxAge
                // 0 the file is always accepted.
                long fileAge = now - playlistFile.lastModified;
                if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    result = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService receives the playlist here, before onHandleIntent stores it in
                    // loadedPlaylist and broadcasts it.
                    AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /*package*/ static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN when the key is absent. The stored value was written with name(), so
        // valueOf maps it back to the same constant, and it throws IllegalArgumentException for
        // any string that is not a constant name.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                PACKAGE_PREFIX + "PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public Audioplayer_1593092842_4866f96f6d_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1593092842_4866f96f6d_PlaylistManager");
    }

    public static String getActionPrefix() {
        // The action constants start with this string, so callers can use it to match this
        // service's actions.
        return PACKAGE_PREFIX + "PlaylistManager.";
    }

    /**
     * Sets the given {@link Playlist} as the loaded one. The playlist is not cloned.
     *
     * @param playlist The loaded playlist
     */
    /*package*/
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Saves the given playlist to the file with the given filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // If there is no playlist or filename, abort
        if (playlist == null || filename == null || "".equals(filename)) {
            // A null, empty or missing filename, or no playlist, ends the save here with
            // ERROR_SAVING. The error broadcast then carries no filename extra when the filename
            // is null.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing the field lets the cancel paths see the save, but onDestroy skips cancelling
        // it while the status is SAVING.
        playlistFile = new Playlist.PlaylistFile(playlist);
        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field serves this instance; the persisted copy is what the static is* helpers read
        // from other components.
        status = newStatus;
        putStatus(PREF_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void putStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(
                PACKAGE_PREFIX + "PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so the new status is on disk before setStatus
                // returns and the next broadcast is sent.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell the kind of failure, such as ERROR_SAVING or CANCELLED_EXPANDING, from
        // this extra, so setStatus must run before broadcastError.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the currently loaded Playlist.
     *
     * @return The {@link Playlist} if there is one loaded, {@code null} otherwise.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns true if the current status of the PlaylistManager is EXPANDING
     *
     * @param contextWrapper ContextWrapper
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status, so the answer reflects the last setStatus even after the
        // service has stopped.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the current status of the PlaylistManager is LOADING or EXPANDING
     *
     * @param contextWrapper ContextWrapper
     * @return boolean
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING also counts as loading here.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the current status of the PlaylistManager is SAVING or EXPANDING
     *
     * @param contextWrapper ContextWrapper
     * @return boolean
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus tempStatus = readStatus(contextWrapper);
        return (tempStatus == PlaylistStatus.SAVING || tempStatus == PlaylistStatus.EXPANDING);
    }

    /*
        Android service lifecycle methods
    */
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so no broadcast can be sent before onCreate
        // runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless a save is in progress, cancel any ongoing playlist file operation
        if (status != PlaylistStatus.SAVING) {
            // Marks a pending or running load as cancelled by setting its state directly; an
            // expander is cancelled below in any status.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.loaderState = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform may hand IntentService a null intent, which is ignored.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before any file work, so isLoading reports true for the whole
            // load.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent the limit is 86400000 ms, which is 24 hours;
            // createLoadIntent always supplies 0.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
                // If the service, the load or an expansion has been cancelled...
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Broadcast the new playlist loaded
                    if (pl != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // loadedPlaylist is stored before the broadcast, so a receiver that calls
                        // getLoadedPlaylist gets the new playlist.
                        loadedPlaylist = pl;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Expansion works from the playlist left by an earlier load or expansion, so a load
            // has to succeed first.
            setStatus(PlaylistStatus.EXPANDING);
            // The source playlist to expand
            Playlist src = loadedPlaylist;
            if (src == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            Playlist playlist = null;
            // The source id is kept so the error broadcasts after the expansion can still name the
            // playlist.
            String playlistId = src.id;
            // Load the resources ids:
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            boolean saveAfterExpansion = false;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Only an empty string turns off saving. A null filename passes this check, and if
            // saving is requested it reaches savePlaylist, which reports ERROR_SAVING.
            if (!"".equals(filename)) {
                saveAfterExpansion = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }
            if (cancelled) {
                // If the expansion has been cancelled, do nothing
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, src.id);
                return;
            } else {
                if (src != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts with the source id and title and is given the
                        // remaining metadata before expand runs, so the built playlist keeps the
                        // source's details.
                        expander = new Playlist.PlaylistExpander(src.id, src.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = src.description;
                            expander.artwork = src.artwork;
                            expander.author = src.author;
                            expander.category = src.category;
                            // The four arrays from the resources are handed to expand together,
                            // and build produces the resulting playlist.
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }
            // A cancel that arrived during expand is detected only here, after expand has
            // returned.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // Notify AudioService with the expanded playlist
                AudioService.onPlaylistExpanded(playlist);

                // Broadcast the expanded playlist
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // From here on a SAVE intent saves the expanded playlist rather than the
                    // loaded one.
                    loadedPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // Save the expanded playlist if requested
                if (saveAfterExpansion) {
                    // savePlaylist replaces the EXPANDED status with SAVING and then SAVED or
                    // ERROR_SAVING.
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again or ERROR_SAVING, so the persisted status ends at
            // SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Nothing to do here: the cancelled flag is set in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, so it can flag work that is
        // busy on the worker thread. The cancel intent is still queued and later reaches
        // onHandleIntent, where it has no effect.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                // Cancel any ongoing playlist file operation
                playlistFile.loaderState = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which repeats the cancellation checks.
            stopSelf();
        }
        // Let the onHandleIntent process the request normally
        return super.onStartCommand(intent, flags, startId);
    }
}
