/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread. It
 * keeps the result in a static currentPlaylist and reports outcomes through local broadcasts. Each
 * step calls setStatus, which stores the PlaylistStatus both in a volatile field and, through a
 * synchronous commit, in private shared preferences; the static getStatus, isLoading, isExpanding
 * and isSaving helpers read the stored copy. A CANCEL intent is acted on in onStartCommand on the
 * main thread, so it can flag the running loader or expander before the worker reaches the queued
 * intent. Expanding and saving both work on currentPlaylist, so a successful load or a call to
 * setCurrentPlaylist has to come first.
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
 * IntentService that manages Playlist objects by delegating to a {@link Playlist.PlaylistFile}
 * and a {@link Playlist.PlaylistExpander}.
 * The service runs on a background thread and handles
 * {@link AudioplayerPlaylistManager#LOAD_PLAYLIST}, {@link AudioplayerPlaylistManager#EXPAND_PLAYLIST} or {@link AudioplayerPlaylistManager#SAVE_PLAYLIST} intents
 * and broadcasts the results through a {@link LocalBroadcastManager}.
 *
 * Uses the {@link ContextWrapper#getSharedPreferences(String, int)} to save the status of the service across
 * the processes that are referencing it.
 */
public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Action strings that onStartCommand and onHandleIntent match with equals; createLoadIntent
     * sets LOAD_PLAYLIST.
     */
    private static final String LOAD_PLAYLIST
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.action.LOAD";

    private static final String EXPAND_PLAYLIST
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.action.EXPAND";

    private static final String SAVE_PLAYLIST
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.action.SAVE";

    private static final String CANCEL
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.action.CANCEL";

    /**
     * Extra keys read from incoming intents. FILENAME, PLAYLIST_ID and STATUS are also written
     * into the outgoing broadcasts.
     */
    private static final String FILENAME
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";

    private static final String PLAYLIST_ID
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";

    private static final String FILES_RES_ID
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";

    private static final String TITLES_RES_ID
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";

    private static final String DESCRIPTIONS_RES_ID
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String TRACK_TYPES_RES_ID
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Age limit in milliseconds. A value of 0 or less turns off the staleness check in
     * loadPlaylist, and createLoadIntent always sends 0.
     */
    private static final String MAX_AGE_MILLISECS
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String STATUS
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";

    /**
     * Read only when FILENAME is not the empty string. A null filename still passes that test, and
     * savePlaylist then ends with ERROR_SAVING.
     */
    private static final String SAVE_AFTER_EXPANDING
            = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions, each sent through LocalBroadcastManager with CATEGORY_DEFAULT added.
     */
    private static final String PLAYLIST_LOADED
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String PLAYLIST_NOT_LOADED
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String PLAYLIST_EXPANDED
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String PLAYLIST_SAVED
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ERROR
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.broadcast.ERROR";

    /**
     * Shared-preferences file that holds the last status under STATUS_KEY, which getStatus reads
     * back.
     */
    private static final String PREFERENCES_NAME
            = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    /**
     * These fields are volatile because onStartCommand runs on the main thread and may cancel the
     * loader or expander while onHandleIntent is using them on the worker thread.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status, read when a broadcast is built; the static helpers read
     * the copy in preferences instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared. Once it is set, each later LOAD or EXPAND handled
     * by this instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Static, so one value is shared across the process. Successful load and expand broadcasts set
     * it, as does setCurrentPlaylist, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

    public AudioplayerPlaylistManager() {
        super("Audioplayer_1593011458_103c7d435d_PlaylistManager");
    }

    /**
     * Matches the start of every action and broadcast constant, but not the extra keys.
     */
    public static String getPackagePrefix() {
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011458_103c7d435d.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when no status has been stored. Because valueOf throws
     * IllegalArgumentException for an unknown name, the stored string must be a PlaylistStatus
     * constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        if (preferences != null) {
            if (preferences.contains(STATUS_KEY)) {
                result = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expansion both
     * helpers return true.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }

    /**
     * Builds an explicit intent for this service. The MAX_AGE_MILLISECS value of 0 means the file
     * is read however old it is, instead of using the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(LOAD_PLAYLIST, null, context,
                AudioplayerPlaylistManager.class);
        result.putExtra(FILENAME, filename);
        result.putExtra(MAX_AGE_MILLISECS, 0L);
        return result;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        AudioplayerPlaylistManager.currentPlaylist = currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancelling marks the loader cancelled, cancels the expander and calls stopSelf. The intent
     * is then passed to the base class like any other, so onHandleIntent later receives it and
     * does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (CANCEL.equals(action)) {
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

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (LOAD_PLAYLIST.equals(action)) {
                // LOADING is recorded before the filename is checked, so readers see it even for a
                // request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME);
                // defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;

                // A null or empty filename fails without creating a loader; for a null name the
                // error broadcast carries no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked only after loadPlaylist returns. A playlist read
                    // before the cancel never becomes currentPlaylist, although loadPlaylist may
                    // already have passed it to AudioService.onPlaylistLoaded.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // The STATUS extra tells receivers which status loadPlaylist left,
                            // such as STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                }
            } else if (EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = currentPlaylist;

                if (current != null) {
                    String playlistId = current.id;
                    // All four resource ids default to 0. Resources.getStringArray throws
                    // NotFoundException for an id that does not exist, so callers must supply
                    // every id.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(FILENAME);
                    boolean save = false;

                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist playlist = null;

                    // A cancel that arrived before this point stops the expansion before any
                    // resource is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Assigned to the field before expand runs, so a CANCEL handled on the
                            // main thread can reach this expander mid-expansion.
                            expander = new Playlist.PlaylistExpander(current.id, current.name);

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Copies the metadata the constructor does not take, so the built
                                // playlist keeps the source's description, artwork, author and
                                // category.
                                expander.description = current.description;
                                expander.artwork = current.artwork;
                                expander.author = current.author;
                                expander.category = current.category;

                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked before the null test, so a cancelled expansion
                    // reports CANCELLED_EXPANDING even if build() returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told first, then receivers are told, and
                            // broadcastPlaylistExpanded also makes the result currentPlaylist.
                            // Saving comes last, so the final status is SAVED or ERROR_SAVING
                            // rather than EXPANDED.
                            AudioService.onPlaylistExpanded(playlist);
                            broadcastPlaylistExpanded(playlist);

                            if (save) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(FILENAME);

                // Saves whatever currentPlaylist holds. A null playlist or a null or empty
                // filename ends in ERROR_SAVING and an error broadcast.
                savePlaylist(currentPlaylist, filename);
            } else if (CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Opens the file and checks its stored timestamp against maxAgeMillisecs before reading the
     * body. For example, with a limit of 86400000 and a file stamped 90000000 ms before now, the
     * age exceeds the limit, so the status becomes STALE and null is returned. A timestamp later
     * than now gives a negative age and is also STALE. Only the FRESH path returns a playlist, and
     * AudioService hears about it before any broadcast.
     */
    private Playlist loadPlaylist(String filename, final long maxAgeMillisecs) {
        Playlist result = null;

        loader = new Playlist.PlaylistFile();

        if (loader != null) {
            try {
                long now = System.currentTimeMillis();

                loader.open(this, filename);

                // A loader cancelled during open falls through both branches, so the status stays
                // LOADING and null is returned; onHandleIntent then reports the cancel.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;

                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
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

    /**
     * While saving, the loader is the writer created by savePlaylist, so it is left alone.
     * Otherwise a pending or running loader is marked cancelled, as is any pending or running
     * expander.
     */
    @Override
    public void onDestroy() {
        if ( status != PlaylistStatus.SAVING
                && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The field is updated before preferences are written, so broadcasts built right afterwards
     * carry the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, this.status);
    }

    /**
     * commit() writes synchronously on the worker thread, so the stored value is in place before
     * the caller goes on to broadcast.
     */
    private void putStatus(final String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
                MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Replaces the loader field with a writer for the given playlist. An IOException from write
     * ends in ERROR_SAVING, and the error broadcast carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);

            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * currentPlaylist is set before sending, so receivers handling PLAYLIST_LOADED can fetch the
     * new playlist through getCurrentPlaylist.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent i  = new Intent();

        i.setAction(PLAYLIST_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        i.putExtra(FILENAME, filename);
        i.putExtra(PLAYLIST_ID, playlist.id);

        broadcaster.sendBroadcast(i);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent i  = new Intent();

        i.setAction(PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(STATUS, status.name());
        i.putExtra(FILENAME, filename);

        broadcaster.sendBroadcast(i);
    }

    /**
     * The expanded playlist likewise becomes currentPlaylist before the broadcast goes out.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent i  = new Intent();

        i.setAction(PLAYLIST_EXPANDED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        i.putExtra(PLAYLIST_ID, playlist.id);

        broadcaster.sendBroadcast(i);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i  = new Intent();

        i.setAction(PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(FILENAME, filename);

        broadcaster.sendBroadcast(i);
    }

    /**
     * FILENAME and PLAYLIST_ID are added only when they are non-null, so receivers must treat both
     * as optional; STATUS is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i  = new Intent();

        i.setAction(ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(STATUS, status.name());

        if (filename != null) {
            i.putExtra(FILENAME, filename);
        }

        if (playlistId != null) {
            i.putExtra(PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(i);
    }
}
