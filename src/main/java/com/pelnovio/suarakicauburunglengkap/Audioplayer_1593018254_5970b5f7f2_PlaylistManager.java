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
 * IntentService that runs LOAD, EXPAND and SAVE intents one at a time on its worker thread. It
 * keeps its status in SharedPreferences so the static helpers can read it while the service is not
 * running, and it reports results through local broadcasts.
 */
public class Audioplayer_1593018254_5970b5f7f2_PlaylistManager extends IntentService {

    private static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    private static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.action.LOAD";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String STATUS_KEY = "STATUS";
    private static final String PREFS_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager";
    /**
     * Worked value: 24 * 60 * 60 * 1000 = 86,400,000 ms. It applies only when a LOAD intent
     * carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60 * 60 * 1000;          // 24 hours
    private static final String BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.action.CANCEL";

    private static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.action.SAVE";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.action.EXPAND";
    private static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A {@link LocalBroadcastManager} for
     * broadcasting internal intents.
     */
    private LocalBroadcastManager broadcaster;
    /** Used to load and save playlists. */
    private volatile Playlist.PlaylistLoader loader;
    /** Used to expand playlists. */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static so it outlives each service instance. It is replaced only on a successful load or
     * expand, or through setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;
    /**
     * Whether cancellation has been requested.
     */
    private volatile boolean cancelled;
    /**
     * Returns the prefix of the action and broadcast strings of the
     * {@code PlaylistManager}.
     *
     * @return The prefix of the action and broadcast strings of the
     *		 {@code PlaylistManager}.
     */
    public static String getActionPrefix() {
        // Same text as PREFS_NAME plus a trailing dot, so callers can append action names directly.
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018254_5970b5f7f2.PlaylistManager.";
    }
    public Audioplayer_1593018254_5970b5f7f2_PlaylistManager() {
        super("Audioplayer_1593018254_5970b5f7f2_PlaylistManager");
    }
    /**
     * Used to store the current status of this manager.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates an intent that loads the playlist stored in the given file.
     * A max age of 0 disables the staleness check.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593018254_5970b5f7f2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 makes loadPlaylist skip the age test, so a playlist of any age is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load a playlist
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default applies only when the extra is absent. An explicit 0 or
                // negative value disables the age test.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename sends an error broadcast with no filename extra,
                // because broadcastError skips null values.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    // loadPlaylist sets the status itself. A null result covers stale, not found,
                    // I/O error, cancelled and failed loads.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Check whether the user canceled the operation.
                    if (!cancelled
                            && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist == null) {
                            // Send a broadcast indicating that the playlist was not loaded.
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Receivers can use the status name to tell a stale playlist from a
                            // missing one.
                            notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(notLoadedIntent);
                        } else {
                            if (playlist != null) {
                                // Send a broadcast indicating that the playlist was loaded.
                                final Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast, so a receiver calling
                                // getLoadedPlaylist sees the new playlist.
                                loadedPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(loadedIntent);
                            }
                        }
                    } else {
                        // This overwrites any status loadPlaylist stored, so a cancelled load
                        // never stays FRESH.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the currently loaded playlist.
                setStatus(PlaylistStatus.EXPANDING);
                // Load the previously loaded Playlist.
                Playlist expandedPlaylist = null;
                // Read once into a local so a concurrent setLoadedPlaylist cannot swap the
                // playlist partway through.
                final Playlist currentPlaylist = loadedPlaylist;
                String playlistId = null;
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;
                    // All four resource ids must be supplied. getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, such as the
                    // default 0.
                    final int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    // An empty filename turns off saving. A null filename passes this test, and
                    // savePlaylist then reports ERROR_SAVING.
                    final String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Determine if the playlist should be saved after expanding.
                    final boolean saveAfterExpand
                            = !"".equals(savePlaylistFilename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // onStartCommand sets this on the main thread, so it can already be true
                    // before this job starts.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        // Load the track data from the resources IDs that were passed in.
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it while
                            // tracks are being added.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);
                                // The header fields are copied so the expanded playlist keeps
                                // them; id and title come through the constructor.
                                expander.creator = currentPlaylist.creator;
                                expander.info = currentPlaylist.info;
                                expander.annotation = currentPlaylist.annotation;
                                expander.image = currentPlaylist.image;
                                expandedPlaylist
                                        = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // Check whether or not the operation was cancelled.
                    if ((expander != null) && expander.isCancelled()) {
                        // A cancel during the build wins, and any playlist that was built is
                        // discarded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        if (currentPlaylist != null) {
                            broadcastError(null, currentPlaylist.id);
                        }
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                // Send a broadcast indicating that the playlist was expanded.
                                final Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast, so receivers read the expanded
                                // playlist.
                                loadedPlaylist = expandedPlaylist;
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcaster.sendBroadcast(expandedIntent);
                            }
                            // The save runs after the EXPANDED broadcast. It then moves the stored
                            // status to SAVED or ERROR_SAVING.
                            if (saveAfterExpand) {
                                // Finally, save the Playlist.
                                savePlaylist(expandedPlaylist, savePlaylistFilename);
                            }
                        } else {
                            // Expanding failed.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            // This uses the id captured before expanding, because expandedPlaylist
                            // is null here.
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // No playlist loaded to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // The error broadcast carries neither a filename nor a playlist id.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current. If none is loaded, the result is
                // ERROR_SAVING.
                final Playlist playlist = loadedPlaylist;
                final String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, savePlaylistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here; cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Loads a playlist from the given file.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {

        Playlist playlist = null;
        // A fresh loader for each load. It is stored in the field so a cancel can reach it.
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before the load, so time spent reading does not count toward the age.
                final long now = System.currentTimeMillis();
                // If the loader reports cancelled without throwing, no status is set here and the
                // caller's LOADING remains. A failure without throwing sets ERROR_LOADING.
                this.loader.load(this, filename);
                // Make sure it wasn't cancelled.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Check the age of the stored playlist.
                    final long lastLoaded = loader.timestamp;
                    // Worked example: a max age of 86,400,000 ms and a timestamp 90,000,000 ms
                    // before now make the playlist STALE. A timestamp later than now gives a
                    // negative age, which also counts as STALE.
                    final long ageMillisecs = now - lastLoaded;
                    if (maxAgeMillisecs > 0
                            && (ageMillisecs < 0
                            || ageMillisecs > maxAgeMillisecs)) {
                        // It's too stale or it has been "loaded" before the current system time.
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is stored before AudioService receives the playlist.
                        playlist = this.loader.toPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);

                        // Hand the loaded Playlist to the AudioService.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // This must stay ahead of the IOException catch because FileNotFoundException is a
                // subclass of it.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
        }


    /**
     * Returns the status stored in the SharedPreferences.
     */
    static PlaylistStatus getStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Reads the persisted value, so this works from any context without the service running.
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                // setStatus writes the key with name(), so the value round-trips through valueOf.
                // Any other string would make valueOf throw.
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued. The cancel
            // therefore takes effect at once instead of waiting behind the running job.
            if (ACTION_CANCEL.equals(action)) {
                // User requested the operation be canceled.
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by setting its state directly.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Kill this Service.
                stopSelf();
            }
        }
        // super queues the intent for onHandleIntent, where CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        /*
		If we're currently saving, let the loader finish.
		 */
        if (status != PlaylistStatus.SAVING && loader != null) {
            // The loader is left running while the status is SAVING so the file write can
            // complete.
            if (loader.isLoading() || loader.isSaving()) {
                // Tell the loader to stop.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
	    /* If the expander is expanding, cancel the operation. */
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        // Superclass teardown runs only after the loader and expander have been told to stop.
        super.onDestroy();
    }
    /**
     * Saves a Playlist to a specified file.
     *
     * @param playlist A Playlist.
     * @param savePlaylistFilename The name of the file the Playlist is saved to.
     */
    private void savePlaylist(final Playlist playlist, final String savePlaylistFilename) {
        // A null playlist or a null or empty filename reports ERROR_SAVING without writing
        // anything.
        if (playlist == null || savePlaylistFilename == null || "".equals(savePlaylistFilename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(savePlaylistFilename, null);
        } else {
            // Save the updated Playlist to disk.
            this.setStatus(PlaylistStatus.SAVING);
            // Create a loader.
            loader = new Playlist.PlaylistLoader(playlist);
            // Replaces the loader field, so a later cancel targets this save.
            if (loader != null) {
                // Write the Playlist to the file.
                try {
                    this.loader.save(this, savePlaylistFilename);
                    // SAVED is stored before the broadcast, so receivers that query getStatus see
                    // it.
                    this.setStatus(PlaylistStatus.SAVED);
                    // Send a broadcast.
                    this.broadcastPlaylistSaved(savePlaylistFilename);
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(savePlaylistFilename, null);
                }
            }
        }
    }
    /**
     * Stores the current status in the SharedPreferences so that it will
     * be available to clients even if this service is
     * not running at the time.
     *
     * @param status The new status.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is updated first because broadcastError reads it. Every caller sets the status
        // before broadcasting.
        this.status = status;
        this.saveStatusValue(STATUS_KEY, this.status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        // Send a "playlist saved" broadcast.
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * This is a convenience method to save a particular status value to SharedPreferences.
     *
     * @param key The key under which
     * the status value is saved.
     * @param status A particular status value that is to be saved.
     */
    private void saveStatusValue(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs
                = getSharedPreferences(PREFS_NAME,	Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit() writes synchronously, so the status is on disk before the next
                // broadcast goes out.
                edit.commit();
            }
        }
    }

    /**
     * Broadcasts an intent indicating that an operation failed or was cancelled.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status most recently stored by setStatus, which describes the failure.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Gets the currently loaded <code>Playlist</code>.
     *
     * @return The currently loaded <code>Playlist</code>.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns <code>true</code> if there is a Playlist expanding, <code>false</code> if not.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        boolean isExpanding = false;
        if (getStatus(ctx) == PlaylistStatus.EXPANDING) {
            isExpanding = true;
        }
        return isExpanding;
    }

    /**
     * Returns <code>true</code> if the <code>Playlist</code> is in the process of loading or expanding.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        boolean isExpanding = false;
        final PlaylistStatus status = getStatus(ctx);
        // Reads the persisted status, so this reflects the last value written even after the
        // service has stopped.
        if (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING) {
            isExpanding = true;
        }
        return isExpanding;
    }

    /**
     * Returns <code>true</code> if the <code>Playlist</code> is in the process of saving or expanding.
     */
    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        boolean isSaving = false;
        final PlaylistStatus status = getStatus(ctx);
        if (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING) {
            isSaving = true;
        }
        return isSaving;
    }

}
