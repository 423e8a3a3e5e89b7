/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through LocalBroadcastManager. Each request moves a PlaylistStatus that is
 * kept in a volatile field and also committed to private SharedPreferences, so the static
 * isLoading, isSaving and isExpanding checks can read it without a service instance. The playlist
 * in use lives in a static field: a successful load or expand replaces it just before the
 * broadcast, and expand and save read it, so a playlist must be loaded or set before either of
 * those is requested. Cancel requests are handled on the main thread in onStartCommand, which
 * flips volatile flags that the running worker checks between steps.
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
 * An {@link IntentService} subclass for loading, expanding and saving playlists.
 */
public class Audioplayer_1600699141_12ff034c1d_PlaylistManager extends IntentService {
    /**
     * Intent actions this service accepts; ACTION_CANCEL takes effect in onStartCommand rather
     * than in the worker queue.
     */
    final static String
            ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.action.LOAD",
            ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.action.EXPAND",
            ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.action.SAVE",
            ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.action.CANCEL";
    /**
     * Local broadcast actions sent back to listeners; BROADCAST_ERROR and
     * BROADCAST_PLAYLIST_NOT_LOADED carry the status name in EXTRA_STATUS so receivers can tell
     * the failure kinds apart.
     */
    final static String
            BROADCAST_PLAYLIST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.broadcast.PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
            BROADCAST_PLAYLIST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.broadcast.PLAYLIST_SAVED",
            BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys used both in incoming request intents and in outgoing broadcasts. The four
     * *_RES_ID extras name string-array resources for expanding, and EXTRA_MAX_AGE_MILLISECS
     * bounds how old a loaded playlist may be.
     */
    final static String
            EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME",
            EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS",
            EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager.";
    /**
     * Private SharedPreferences file that holds the last status under the single key PREF_STATUS.
     */
    private static final String PREFS_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600699141_12ff034c1d.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it is shared with callers of getCurrentPlaylist and setCurrentPlaylist. It is
     * written by the worker thread in the broadcast helpers and read when expand and save start.
     */
    private static Playlist currentPlaylist;

    /**
     * Set by a cancel request on the main thread and read by the worker; volatile so the write is
     * seen across threads. It is never reset within an instance, so once set, every later load or
     * expand handled by that instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirror of the persisted status, read by onDestroy and by the broadcast helpers for
     * EXTRA_STATUS. It is only changed through setStatus, so the preference stays in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader and expander of the current or last job, kept in fields so onDestroy and a cancel
     * request on the main thread can stop them mid-run; savePlaylist also stores its loader here.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Creates an IntentService to load and expand playlists.
     */
    public Audioplayer_1600699141_12ff034c1d_PlaylistManager() {
        super(Audioplayer_1600699141_12ff034c1d_PlaylistManager.class.getSimpleName());
    }

    public static String getPackagePrefix() {
        return PREFIX;
    }

    /**
     * @param status status to store
     */
    private void setStatus(PlaylistStatus status) {
        // Updates the in-memory field and commits the same value to preferences. Callers set the
        // status before any broadcast because the broadcast helpers read this field.
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // Lets other components install a playlist so that ACTION_EXPAND and ACTION_SAVE have one
        // to work on without a prior load.
        currentPlaylist = playlist;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1600699141_12ff034c1d_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a stored playlist of any age; without this
        // extra, onHandleIntent would apply its 24 hour default.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    static PlaylistStatus getStatus(ContextWrapper context) {
        // Falls back to UNKNOWN when nothing was ever stored. The stored string is written by
        // putStatus as an enum name, so valueOf maps it straight back.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(Audioplayer_1600699141_12ff034c1d_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and also as saving in isSaving.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper relies on this being set before onHandleIntent runs.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel any actions that might be running. Note that save is always allowed to finish.
        if (status != PlaylistStatus.SAVING && loader != null) {
            // Only a loader that is still running or pending is marked cancelled; a finished one
            // is left as it is.
            if (loader.isRunning() || loader.isPending())
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending())
                expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs on the main thread before the intent is queued, so a cancel reaches a job
            // already running on the worker instead of waiting behind it.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                // cancel any actions that might be running.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super below and enqueued, and
                // onHandleIntent does nothing with it when it arrives.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 24 hours, 24 * 3,600,000 = 86,400,000 ms, when the request carries
                // no max age; createLoadIntent always sets 0 instead.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * (60 * 60 * 1000));

                if (filename == null || "".equals(filename)) {
                    // if we didn't get a filename there is something wrong. bail.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Returns a playlist only when it sets FRESH. Otherwise it sets STALE, NOT_FOUND
                // or ERROR_LOADING, or leaves LOADING if the loader was cancelled.
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked after loading, so a cancel that arrived mid-load overrides whatever
                // status loadPlaylist set, and no loaded broadcast goes out.
                if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, which
                // broadcastPlaylistNotLoaded passes on in EXTRA_STATUS; broadcastPlaylistLoaded
                // also makes a non-null one the current playlist.
                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    // loading the playlist failed. report an error.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on a snapshot of the shared current playlist, so a replacement
                // made during the run does not change the input.
                Playlist preExpandedPlaylist = currentPlaylist;
                // if we don't have a currentPlaylist the PlaylistManager is in a bad state. Bail.
                if (preExpandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = preExpandedPlaylist.id;
                Playlist expandedPlaylist = null;
                // All four resource ids must name string arrays; a missing extra reads as 0.
                int filesResId = intent.getIntExtra(Audioplayer_1600699141_12ff034c1d_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(Audioplayer_1600699141_12ff034c1d_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(Audioplayer_1600699141_12ff034c1d_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(Audioplayer_1600699141_12ff034c1d_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty check below, so a save after expanding then
                // ends in ERROR_SAVING inside savePlaylist.
                boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // don't save to an empty filename.
                if ("".equals(filename))
                    saveAfterExpanding = false;

                // A cancel that arrived before this request started stops it here, before any
                // resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, preExpandedPlaylist.id);
                    return;
                } else if (preExpandedPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Stored in the field before expanding so a cancel from onStartCommand or
                        // onDestroy can reach it during expand.
                        expander = new Playlist.PlaylistExpander(preExpandedPlaylist.id, preExpandedPlaylist.name);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId),
                                    titles = res.getStringArray(titlesResId),
                                    descriptions = res.getStringArray(descriptionsResId),
                                    trackTypes = res.getStringArray(trackTypesResId);

                            // carry the playlist's settings over to the expanded playlist.
                            expander.currentIndex = preExpandedPlaylist.currentIndex;
                            expander.shuffle = preExpandedPlaylist.shuffle;
                            expander.repeat = preExpandedPlaylist.repeat;
                            expander.autoPlay = preExpandedPlaylist.autoPlay;

                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during expand takes priority over a built result, so nothing is handed
                // on.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    // AudioService gets the expanded playlist. broadcastPlaylistExpanded then
                    // replaces currentPlaylist with it before receivers hear of it.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // Saving runs only after the expanded broadcast, so listeners hear of the
                // expansion even if the save fails; the status then moves from EXPANDED to SAVING,
                // then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the shared current playlist is at this moment; with none set,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once, and the error broadcast
        // carries the filename only if it is non-null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        try {
            // Kept in the loader field so onDestroy can see a save in progress; onDestroy leaves
            // it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;

            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from the start of this request.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasError()) {
                    // A load error sets ERROR_LOADING; a cancel leaves the status unchanged.
                    if (loader.hasError())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                // Example: a playlist stamped 2 hours before now gives 7,200,000 ms, within the
                // 86,400,000 ms default, so it is FRESH; one stamped 30 hours ago becomes STALE. A
                // timestamp later than now gives a negative delta, which is STALE unless
                // maxAgeMillisecs is 0 or less.
                long deltaTime = now - loader.timestamp;
                if (maxAgeMillisecs <= 0 || (deltaTime >= 0 && deltaTime <= maxAgeMillisecs)) {
                    playlist = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService receives the playlist before the caller broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                } else
                    setStatus(PlaylistStatus.STALE);
            } catch (FileNotFoundException e) {
                // Caught before its parent IOException so a missing file gets its own status
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared current playlist is replaced only on success, and before the broadcast,
            // so receivers calling getCurrentPlaylist see the new one.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // status is the field set just before each call, so EXTRA_STATUS names the failure.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced before sending, as in broadcastPlaylistLoaded, so receivers read the
            // expanded playlist.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the worker moves to
                // its next step.
                editor.commit();
            }
        }
    }
}
