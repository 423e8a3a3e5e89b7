/*
 * Loads, saves and expands playlists on an IntentService worker thread, and reports each outcome
 * to receivers in this process through LocalBroadcastManager. Load, save and expand requests
 * record a PlaylistStatus in both the volatile status field and private shared preferences, so
 * other components can poll progress through the static getStatus and is* helpers without binding.
 * A successful load or expand stores the result in the static loadedPlaylist. Later SAVE and
 * EXPAND requests read that playlist instead of taking one from the intent. Cancellation is
 * handled in onStartCommand on the main thread, which flags the current PlaylistFile or
 * PlaylistExpander; onHandleIntent checks those flags after its long step.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1593086217_faa42f75c1_PlaylistManager extends IntentService {

    /**
     * Shared by all instances and by callers through getLoadedPlaylist and setLoadedPlaylist. It
     * is written by broadcastPlaylistLoaded and broadcastPlaylistExpanded, and read by the SAVE
     * and EXPAND actions.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes these fields on the worker thread. They hold the file and expander of the request in
     * progress so that those can be cancelled.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the value persisted under PREF_STATUS. onDestroy reads it to spare an in-progress
     * save, and the error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL request in onStartCommand, and checked by the LOAD and EXPAND branches.
     */
    private volatile boolean cancelled;

    /**
     * Intent actions handled by onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.action.EXPAND";

    /**
     * Result actions sent through broadcastManager, so only receivers registered in this process
     * see them.
     */
    private static final String BROADCAST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Extra keys used by both request intents and result broadcasts; EXTRA_STATUS carries a
     * PlaylistStatus name.
     */
    private static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";

    /**
     * Preferences file that holds the last status; it equals getPrefix() without its trailing dot.
     */
    private static final String PREFS_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Builds a LOAD request. The max age of 0 turns off the staleness check in loadPlaylist, so
     * the file is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String path) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593086217_faa42f75c1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, path);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads and parses the playlist file, and returns a playlist only on the FRESH path. A new
     * PlaylistFile is stored in the field first, so a cancel that arrives during the load can flag
     * it. Age is measured from the moment before load starts: with a maximum of 86,400,000 ms and
     * a timestamp 90,000,000 ms before that moment, age exceeds the limit and the result is STALE.
     * A timestamp later than now gives a negative age, which is also STALE. If the load reports
     * cancellation, the status stays LOADING and the caller sets the cancelled status.
     */
    private Playlist loadPlaylist(String path, long maxAgeMilliSecs) {
        playlistFile = new Playlist.PlaylistFile();
        Playlist playlist = null;
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, path);
                if (!playlistFile.isCancelled()) {
                    if (!playlistFile.isFailed()) {
                        long age = now - playlistFile.timestamp;
                        if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = playlistFile.read(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is told before onHandleIntent broadcasts the load, and
                            // loadedPlaylist is not yet set at this point.
                            AudioService.onPlaylistLoaded(playlist);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // A missing file is reported as NOT_FOUND, kept apart from other read errors,
                // which become ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by putStatus, and falls back to UNKNOWN when the preferences hold
     * none. It works from any ContextWrapper, so callers need no running instance.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * EXPANDING counts as loading here, and also as saving-or-expanding in the next helper.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Common start of every ACTION_ and BROADCAST_ name in this class; the EXTRA_ keys use a
     * shorter prefix and do not match it.
     */
    public static String getPrefix() {
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593086217_faa42f75c1.PlaylistManager.";
    }

    public Audioplayer_1593086217_faa42f75c1_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1593086217_faa42f75c1_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every result broadcast goes through it; IntentService calls
        // onCreate before any intent reaches onHandleIntent.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Otherwise, a file that is still loading or saving
        // is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
                playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }
        // An expander that is running or waiting is cancelled whatever the status is.
        if (expander != null && (expander.isRunning() || expander.isWaiting())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time, so actions never overlap within
        // one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before reading, so isLoading returns true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String fpath = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default applies only when the extra is absent; createLoadIntent
                // always supplies 0, which disables the check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // 24h
                if (fpath == null || "".equals(fpath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // With a null path, the error broadcast carries no filename extra.
                    broadcastError(fpath, null);
                } else {
                    Playlist playlist = loadPlaylist(fpath, maxAge);
                    // Cancellation wins over any result, whether it came from a CANCEL request,
                    // the file's own flag or the expander.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                            expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fpath, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(fpath, playlist);
                    } else {
                        // Reached when no playlist came back, such as after STALE, NOT_FOUND or
                        // ERROR_LOADING. The broadcast carries that status so receivers can tell
                        // these cases apart.
                        broadcastPlaylistNotLoaded(fpath);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String fpath = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist the last load or expand stored statically. savePlaylist
                // reports ERROR_SAVING when there is none or when the path is empty.
                Playlist playlist = loadedPlaylist;
                savePlaylist(playlist, fpath);
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do here; cancelling is handled in onStartCommand
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                String saveToFilename = null;
                boolean saveAfterExpanding = false;
                Playlist playlist = null;
                // Expansion always starts from the statically stored playlist, not from anything
                // in the intent.
                Playlist origPlaylist = loadedPlaylist;
                if (origPlaylist != null) {
                    playlistId = origPlaylist.id;
                    // All four resource ids default to 0 and go straight to getStringArray, so
                    // callers must supply every one.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descRedId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    saveToFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename other than the empty string. A null
                    // filename passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    saveAfterExpanding = !"".equals(saveToFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point stops the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.id);
                        return;
                    } else if (origPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descs = res.getStringArray(descRedId);
                                String[] types = res.getStringArray(typesResId);
                                // The expander inherits the original's directories, file list and
                                // description; only the four arrays supply new content.
                                expander.sourceDir = origPlaylist.sourceDir;
                                expander.tracksDir = origPlaylist.tracksDir;
                                expander.fileList = origPlaylist.fileList;
                                expander.description = origPlaylist.description;
                                playlist = expander.withArrays(files, titles, descs, types).build();
                            }
                        }
                    }
                    // A cancelled expander overrides any playlist that build returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is updated first, then receivers are told, and only then
                        // does the optional save start, so listeners see EXPANDED before SAVING.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, saveToFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no playlist stored there is nothing to expand, so the error broadcast
                    // carries no extras.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
        }
    }

    /**
     * Saves the playlist to fpath, and only a successful save returns early. A null playlist, a
     * null or empty path and an IOException all end in ERROR_SAVING with an error broadcast. The
     * new PlaylistFile is kept in the field so that onDestroy and a CANCEL request can reach the
     * save in progress.
     */
    private void savePlaylist(Playlist playlist, String fpath) {
        if (playlist != null && fpath != null && !"".equals(fpath)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistFile(playlist);
            try {
                playlistFile.save(this, fpath);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fpath);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fpath, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field and the preferences are updated together, so the broadcasts and the static
        // getters agree.
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on this worker thread, so getStatus sees the new
                // value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name with whichever of filename and playlist id is known; callers
     * must set the status first.
     */
    private void broadcastError(String fpath, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fpath != null) {
            intent.putExtra(EXTRA_FILENAME, fpath);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String fpath, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is replaced before the broadcast is sent, so a receiver that
            // calls getLoadedPlaylist gets the new one.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, fpath);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the stored playlist with the expanded one, so a later SAVE writes the
            // expanded version.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String fpath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fpath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String fpath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fpath);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // super is still called below, so the CANCEL intent is also queued, and
                // onHandleIntent ignores it there.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist stored by the last load or expand, or by setLoadedPlaylist; it is null
     * until one is stored.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Replaces the playlist that later SAVE and EXPAND requests use.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1593086217_faa42f75c1_PlaylistManager.loadedPlaylist = playlist;
    }
}
