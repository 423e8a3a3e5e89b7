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
 * Loads, expands and saves playlists in the background. The current status is
 * stored in the shared preferences, and results are broadcast locally.
 *
 * A cancel intent stops the running load or expand request.
 */
public class Audioplayer_1592924972_6c61fa365f_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name below starts with this prefix, so changing it also changes
     * the names that callers and receivers must match.
     */
    public static String getPrefix() {
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1592924972_6c61fa365f.PlaylistManager.";
    }

    /**
     * Prefix of all extras.
     */
    private static final String EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";

    /**
     * Name of the shared preferences the status is stored in.
     */
    private static final String PREF_PLAYLIST_MANAGER = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1592924972_6c61fa365f.PlaylistManager";

    /**
     * Key of the stored status.
     */
    private static final String PREF_PLAYLIST_MANAGER_STATUS = "STATUS";

    /**
     * Loads a playlist from a file.
     */
    static final String ACTION_LOAD = getPrefix() + "action.LOAD";

    /**
     * Expands the current playlist from string array resources.
     */
    static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";

    /**
     * Saves the current playlist to a file.
     */
    static final String ACTION_SAVE = getPrefix() + "action.SAVE";

    /**
     * Cancels loading and expanding.
     */
    static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

    /**
     * Broadcast when a playlist is loaded.
     */
    static final String ACTION_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast when no playlist could be loaded.
     */
    static final String ACTION_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast when a playlist is expanded.
     */
    static final String ACTION_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast when a playlist is saved.
     */
    static final String ACTION_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast when loading, expanding or saving a playlist fails or is
     * cancelled.
     */
    static final String ACTION_ERROR = getPrefix() + "broadcast.ERROR";

    /**
     * Maximum age in milliseconds of a loaded file. Zero or less accepts a file
     * of any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Filename for load and save intents, and for expand intents that request a
     * save.
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * ID of the string array resource with the files. Extra for expand intents.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    /**
     * ID of the string array resource with the titles. Extra for expand intents.
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    /**
     * ID of the string array resource with the descriptions. Extra for expand
     * intents.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * ID of the string array resource with the track types. Extra for expand
     * intents.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    // Extras for broadcasts

    /**
     * A {@link PlaylistStatus} name.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * ID of the playlist that was handled.
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Optional extra for expand intents.
     *
     * When true and a filename is given, the expanded playlist is saved to that
     * file.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    //

    /**
     * Playlist that expand and save intents work on; set when a playlist is
     * loaded or expanded.
     */
    private static Playlist currentPlaylist;

    /**
     * Status of the request being handled. onDestroy and the broadcast extras read it, and
     * updateStatus mirrors it into the shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loader shared by {@link #onHandleIntent} and {@link #onDestroy}.
     */
    private volatile Playlist.PlaylistFile loader;

    /**
     * Expander shared by {@link #onHandleIntent} and {@link #onDestroy}.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel intent in onStartCommand, which runs on the main thread while
     * onHandleIntent runs on the worker thread; volatile makes the write visible there.
     */
    private volatile boolean cancelled;

    /**
     * Used to send intents anywhere within the app.
     */
    private LocalBroadcastManager broadcaster;

    //

    public Audioplayer_1592924972_6c61fa365f_PlaylistManager() {
        // The name goes to the worker thread. IntentService hands intents to onHandleIntent one at
        // a time, in arrival order.
        super("Audioplayer_1592924972_6c61fa365f_PlaylistManager");
    }

    //

    /**
     * @param context Context that will invoke the intent.
     * @param filename Name of the file to be loaded.
     * @return An intent suitable for use with {@link android.content.Context#startService startService()}.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit class means this intent can only start this service.
        Intent loadIntent = new Intent(Audioplayer_1592924972_6c61fa365f_PlaylistManager.ACTION_LOAD,
            null, context, Audioplayer_1592924972_6c61fa365f_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of zero accepts a file of any age, so loads started with this intent never end
        // as STALE.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * @param filename The file to load from.
     * 
     * @param maxAgeInMillis Files older than this are not loaded. Zero or less
     * accepts a file of any age.
     * 
     * @return the playlist that was loaded, or null if it could not
     * be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        // Return null for any error
        Playlist playlist = null;

        // Kept in a field so onStartCommand and onDestroy can mark it cancelled from another
        // thread.
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from when the request
                // started. For example, a file stamped 1,000 ms before t has an age of 1,000.
                long t = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled load changes no status here; a failed one sets ERROR_LOADING. Both
                // return null.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = t - loader.timestamp;
                    // With a max age of 86,400,000, a file stamped 90,000,000 ms before t is
                    // STALE. A negative age (timestamp after t) is also rejected unless the max
                    // age is zero or less.
                    if (maxAgeInMillis <= 0L || ((age >= 0l) && (age <= maxAgeInMillis))) {
                        playlist = loader.getPlaylist(this);
                        // FRESH is stored before AudioService is told about the playlist.
                        updateStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from ERROR_LOADING, and nothing is
                // printed.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return playlist;
    }

    //

    /**
     * Reads the last stored status of this service.
     * 
     * @param context UI context.
     * @return the current status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned until a status has been stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREF_PLAYLIST_MANAGER_STATUS)) {
                // valueOf throws IllegalArgumentException if the stored string is not a current
                // PlaylistStatus name.
                status = PlaylistStatus.valueOf(preferences.getString(PREF_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    //

    /**
     * @return the playlist last loaded, expanded or set.
     */
    static Playlist getCurrentPlaylist() {
        // This is static, so it outlives each service instance and is shared with callers of the
        // static methods.
        return currentPlaylist;
    }

    /**
     * @param context UI context.
     * @return true only if the stored status is {@link PlaylistStatus#EXPANDING}.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param context UI context.
     * @return true only if the stored status is loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param context UI context.
     * @return true only if the stored status is saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    //

    /**
     * @param playlist The playlist that expand and save intents work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    //

    @Override
    public void onCreate() {
        super.onCreate();

        // Set here because onCreate runs before any intent reaches onHandleIntent. Local
        // broadcasts stay within this app.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is never cancelled: the loader field also holds the saver, and it is left
     * alone while the status is SAVING.
     */
    @Override
    public void onDestroy() {
        // Cancel the loader
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    // The state is written directly; the loader is expected to check it while
                    // loading.
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
            }
        }
        // Cancel the expander
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is stored before the filename check, so readStatus reports the request
                // as started even if it fails at once.
                updateStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. It applies only when the extra is
                // absent, because createLoadIntent always sets 0.
                long age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename fails without trying to load. A null name is left out
                // of the error broadcast.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, age);

                    // Cancelled while loading
                    if (cancelled 
                            || (loader != null && loader.isCancelled()) 
                            || (expander != null && expander.isCancelled())) {
                        // A cancel takes precedence over a result, so a playlist that loaded just
                        // before the cancel is still reported as an error.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Loading succeeded
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        // The status extra is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // Expanding works on the playlist last loaded, expanded or set. With none, the
                // request ends as ERROR_EXPANDING with no ids.
                Playlist playlist = Audioplayer_1592924972_6c61fa365f_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;

                    // All four extras are required. With the default 0, getStringArray throws
                    // Resources.NotFoundException.
                    int resourceFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resourceTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resourceDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resourceTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. savePlaylist then rejects it, so the
                    // sequence is EXPANDED followed by an ERROR_SAVING broadcast.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expanded = null;
                    Resources resources = null;
                    // Do the expanding
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null && (resources = getResources()) != null) {

                        // Kept in a field so a cancel on the main thread can reach it while expand
                        // runs.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                        if (expander != null) {
                            String[] filesResourceArray = resources.getStringArray(resourceFilesId);
                            String[] titleResourceArray = resources.getStringArray(resourceTitlesId);
                            String[] descrResourceArray = resources.getStringArray(resourceDescriptionsId);
                            String[] typeResourceArray = resources.getStringArray(resourceTrackTypesId);

                            // Only the metadata is copied from the source playlist; the tracks
                            // come from the four arrays.
                            expander.author = playlist.author;
                            expander.genre = playlist.genre;
                            expander.album = playlist.album;
                            expander.artwork = playlist.artwork;
                            expanded = expander.expand(filesResourceArray, titleResourceArray, descrResourceArray, typeResourceArray).toPlaylist();
                        } else {
                            expanded = null;
                        }
                    }

                    // Checked after expanding, so a cancel during expand wins over its result.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expanded != null) {
                            updateStatus(PlaylistStatus.EXPANDED);
                            
                            // AudioService is told first. broadcastPlaylistExpanded then makes the
                            // expanded playlist current.
                            AudioService.onPlaylistExpanded(expanded);
                            broadcastPlaylistExpanded(expanded);

                            if (saveAfterExpanding) {
                                // Saving runs on this same thread after the expanded broadcast, so
                                // receivers get that broadcast before the saved or error one.
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }

                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                updateStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing current playlist or filename ends as ERROR_SAVING.
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {

                // Handled in onStartCommand

            }
        }
    }

    /**
     * Replaces the loader field with a saver. The outcome is SAVED with a saved broadcast, or
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error reporting below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is read from the field at send time, so updateStatus must run before
        // this call.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        // Stored so that readStatus() can report it
        storeStatus(PREF_PLAYLIST_MANAGER_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus sees the new value once this returns.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before receivers hear of it, so getCurrentPlaylist in a
            // receiver returns it. This broadcast carries no status extra.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    //

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, so a cancel takes effect
        // while onHandleIntent is busy.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id stops the service. Intents still queued behind the
                // running one are not handled.
                this.stopSelf();
            }
        }
        // The cancel intent is still queued for onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
