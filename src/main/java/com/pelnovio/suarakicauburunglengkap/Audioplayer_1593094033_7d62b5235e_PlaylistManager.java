/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND builds a full playlist from the loaded one plus four string-array resources, and
 * SAVE writes the loaded playlist to a file. Each step records a PlaylistStatus both in a field
 * and in private shared preferences, so the static status helpers work from any component without
 * binding. Results go out as local broadcasts carrying the filename, playlist id or status. The
 * loaded playlist sits in a static field, so EXPAND and SAVE need an earlier successful LOAD or
 * EXPAND. CANCEL is handled on the main thread in onStartCommand.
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
 * A background service for loading, saving and expanding playlists.
 *
 */
public class Audioplayer_1593094033_7d62b5235e_PlaylistManager extends IntentService {

    /**
     * Request actions; every action string, for requests and for broadcasts, starts with the
     * prefix returned by getActionPrefix.
     */
    private static final String ACTION_LOAD =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.action.CANCEL";

    /**
     * Result actions, sent through LocalBroadcastManager, so only receivers registered in this
     * process get them.
     */
    private static final String ACTION_PLAYLIST_LOADED =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String ACTION_ERROR =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.broadcast.ERROR";

    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String ACTION_PLAYLIST_SAVED =
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys use a shorter prefix than the actions, so getActionPrefix does not match them.
     */
    private static final String EXTRA_FILENAME =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";

    /**
     * Read by LOAD; a value of 0 or less turns the age check off, and a missing extra defaults to
     * one day (86400000 ms).
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * This id and the three that follow name string arrays read by EXPAND; a missing extra comes
     * back as 0.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Honoured only when the EXPAND intent also carries a filename that is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PLAYLIST_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Holds a PlaylistStatus name, so receivers can tell apart the outcomes that share one
     * broadcast action.
     */
    private static final String EXTRA_STATUS =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";

    /**
     * The current status, also kept in the shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read and
     * cancel it on the main thread.
     */
    private volatile Playlist.PlaylistFile playlistFile;

    /**
     * Volatile for the same reason as playlistFile; it keeps the last expander created on this
     * instance, even after the build ends.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set only by CANCEL in onStartCommand, and it stays set for the rest of this instance's life;
     * LOAD and EXPAND check it.
     */
    private volatile boolean cancelRequested;

    /**
     * Static, so it outlives a single service instance; it is written on the worker thread and
     * read by any caller of getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    public Audioplayer_1593094033_7d62b5235e_PlaylistManager() {
        // The name labels the worker thread that IntentService creates.
        super("Audioplayer_1593094033_7d62b5235e_PlaylistManager");
    }

    /**
     * Creates an intent for loading a playlist from a file using the LOAD action in this service.
     *
     * @see #ACTION_LOAD
     * @see #EXTRA_FILENAME
     * @see #EXTRA_MAX_AGE_MILLISECS
     * @see #ACTION_CANCEL
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent result = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1593094033_7d62b5235e_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 skips the staleness test in loadPlaylist, so a load started with this
        // intent never reports STALE, however old the file is.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Loads a playlist from a file and returns
     * the loaded playlist object, or null if no playlist has been loaded.
     *
     * @see #ACTION_LOAD
     * @see #EXTRA_FILENAME
     * @see #ACTION_CANCEL
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

        Playlist playlist = null;

        // Kept in a field, so a CANCEL that arrives on the main thread can mark this loader
        // cancelled while readHeader is running.
        playlistFile = new Playlist.PlaylistFile();

        if (playlistFile != null) {

            try {
                // The clock is read before the header, so the time spent reading does not count
                // toward the file's age.
                long nowMillisecs = System.currentTimeMillis();
                playlistFile.readHeader(this, filename);
                // A cancelled header read leaves the status at LOADING and a failed one sets
                // ERROR_LOADING; both return null.
                if (!playlistFile.isCancelled()) {
                    if (!playlistFile.isFailed()) {

                        long ageMillisecs = nowMillisecs - playlistFile.timestamp;

                        // Example with a max age of 86400000: a timestamp 90000000 ms old is
                        // STALE, one 1000 ms old loads; a future timestamp gives a negative age
                        // and is also STALE.
                        if (maxAgeMilliSecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMilliSecs)) {

                            setStatus(PlaylistStatus.STALE);

                        } else {

                            // The body is read only after the header passed its checks;
                            // AudioService hears of the playlist here, before onHandleIntent
                            // checks for a cancel, so it is told even when the load ends up
                            // reported as CANCELLED_LOADING.
                            playlist = playlistFile.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(playlist);
                        }
                    } else {

                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }

            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one, because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status last written by setStatus, so it works from any context, whether or not the
     * service is running; it returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // This preferences file name must match the one used in saveStatus, or readers and writers
        // would see different values.
        SharedPreferences settings = context.getSharedPreferences(
                "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager",
                MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Returns the common prefix of this service's action names.
     *
     * @return  the prefix
     */
    public static String getActionPrefix() {

        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager.";

    }

    /**
     * onHandleIntent calls this after a successful LOAD and after a successful EXPAND, replacing
     * the previous playlist.
     */
    static void setLoadedPlaylist(Playlist loaded) {
        loadedPlaylist = loaded;
    }

    /**
     * Saves a playlist to a file.
     *
     * @see #EXTRA_FILENAME
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null or empty argument sets ERROR_SAVING and broadcasts an error; SAVE with no loaded
        // playlist ends up here.
        if (playlist == null
                || filename == null
                || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {

            setStatus(PlaylistStatus.SAVING);

            // Stored in the shared field; onDestroy leaves it alone while the status is SAVING.
            playlistFile = new Playlist.PlaylistFile(playlist);

            if (playlistFile != null) {

                try {
                    playlistFile.write(this, filename);

                    // SAVED is set only after write returns without throwing.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);

                } catch (IOException e) {
                    e.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference stay in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String playlistFileName) {

        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, playlistFileName);

        // broadcastManager is set in onCreate, which the platform runs before any intent is
        // handled.
        broadcastManager.sendBroadcast(broadcast);
    }

    private void saveStatus(String statusKey, PlaylistStatus newStatus) {

        SharedPreferences settings = getSharedPreferences(
                "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094033_7d62b5235e.PlaylistManager",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(statusKey, newStatus.name());
                // commit writes synchronously on the calling thread, so a status read by another
                // component right afterwards sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast intent reporting an error together with the current status.
     */
    private void broadcastError(String playlistFileName, String playlistId) {

        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // The status is read from the field, so callers must run setStatus before this method, as
        // every call site here does.
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (playlistFileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, playlistFileName);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * This helper and the two below read the stored status, so they reflect the last status
     * written even when no instance is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Must be set here, before any broadcast method runs on the worker thread.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel any work still in progress

        if (status != PlaylistStatus.SAVING) {
            // While the status is SAVING the loader state is left alone, so only a load in
            // progress is flagged; a loader is cancelled by setting its state directly, while the
            // expander has cancel().
            if (playlistFile != null
                    && (playlistFile.isStarted() || playlistFile.isRunning())) {

                playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }

        // The expander is flagged whatever the status, so an EXPAND still running is told to stop.
        if (playlistExpander != null
                && (playlistExpander.isStarted() || playlistExpander.isRunning())) {

            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     *
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService can pass a null intent when it restarts the service, and then nothing is
        // done.
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is stored before the filename is checked, so isLoadingOrExpanding
                // returns true at once.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing; createLoadIntent
                // always sets 0.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                if (filename != null &&
                        !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // A cancel wins over a result: even a playlist read in full is dropped;
                    // playlistExpander may still hold an expander from an earlier EXPAND on this
                    // instance, and its cancelled state counts here too.
                    if (cancelRequested
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (playlistExpander != null
                            && playlistExpander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {

                        // Stored before the broadcast, so receivers that call getLoadedPlaylist
                        // see the new playlist.
                        setLoadedPlaylist(playlist);

                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcast.putExtra(EXTRA_FILENAME, filename);

                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(broadcast);

                    } else {

                        // This branch covers STALE, NOT_FOUND and ERROR_LOADING. EXTRA_STATUS
                        // tells these apart.
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(broadcast);
                    }

                } else {

                    // A null or empty filename reports ERROR_LOADING through ACTION_ERROR, not
                    // through PLAYLIST_NOT_LOADED.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                // EXPANDING is stored first, so isExpanding and isSavingOrExpanding return true
                // during the build.
                setStatus(PlaylistStatus.EXPANDING);

                // The template is the playlist from an earlier LOAD or EXPAND; without one the
                // request ends in ERROR_EXPANDING with neither a filename nor an id.
                final Playlist template = getLoadedPlaylist();

                if (template != null) {

                    final String playlistId = template.id;

                    final int filenamesArrayRes =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayRes =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayRes =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayRes =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so with the flag set
                    // savePlaylist still runs and then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !"".equals(filename)
                                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;

                    // A CANCEL that arrived before the build returns here without building
                    // anything.
                    if (cancelRequested) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.id);
                        return;

                    } else if (template != null) {

                        final Resources resources = getResources();

                        if (resources != null) {
                            // Kept in the field, so onStartCommand and onDestroy can cancel it
                            // while addTracks and build run; the id and title come from the
                            // template.
                            playlistExpander = new Playlist.PlaylistExpander(template.id,
                                    template.title);

                            if (playlistExpander != null) {
                                // Each array comes from a resource id in the intent, and the
                                // expander gets them in this order: urls, titles, descriptions,
                                // track types.
                                final String urls[] =
                                        resources.getStringArray(filenamesArrayRes);
                                final String titles[] =
                                        resources.getStringArray(titlesArrayRes);
                                final String descriptions[] =
                                        resources.getStringArray(descriptionsArrayRes);
                                final String trackTypes[] =
                                        resources.getStringArray(trackTypesArrayRes);

                                final Playlist.PlaylistExpander expander = playlistExpander;
                                // The remaining metadata is copied from the template, so the
                                // expanded playlist keeps its description, image, author and info
                                // link.
                                expander.description = template.description;
                                expander.imageUrl = template.imageUrl;
                                expander.author = template.author;
                                expander.infoUrl = template.infoUrl;

                                playlist = expander
                                        .addTracks(urls,
                                                titles,
                                                descriptions,
                                                trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked after the build, so a cancel during expansion drops the result even
                    // if build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else {

                        if (playlist != null) {

                            setStatus(PlaylistStatus.EXPANDED);

                            // The listener gets the expanded playlist, and is called before it
                            // replaces the template.
                            AudioService.onPlaylistExpanded(playlist);

                            // The expanded playlist replaces the template, so a later EXPAND
                            // starts from this result.
                            setLoadedPlaylist(playlist);

                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(broadcast);

                            // The save runs after the EXPANDED broadcast, moves the status on to
                            // SAVING and then SAVED or ERROR_SAVING, and sends its own broadcast.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }

                        } else {

                            // Reached when getResources returned null or build produced no
                            // playlist.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                // SAVE always writes the loaded playlist; savePlaylist sets SAVING again before it
                // writes.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = getLoadedPlaylist();
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {

                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * params
     * Flags - may be 0 or a combination of START_FLAG_REDELIVERY
     * and START_FLAG_RETRY
     * Integer - an id for the request.
     * Used in conjunction with stopSelfResult(int).
     * service won't be stopped until calls to this
     * method with the latest id have completed.
     * returns an int indicating the desired restart behavior
     * for the service when it gets killed by the system.
     *
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread as each intent arrives, before IntentService
        // queues it, so CANCEL takes effect while a request is still running on the worker.
        if (intent != null) {

            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {

                // Set before the flags on the loader and expander, so a request that has not yet
                // built either still sees the cancel.
                cancelRequested = true;

                if (playlistFile != null) {

                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {

                    playlistExpander.cancel();
                }

                // stopSelf with no id stops the service whatever other start requests are pending.
                stopSelf();
            }
        }

        // CANCEL is still passed on, so it is queued for onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
