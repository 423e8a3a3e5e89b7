/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Every step records a PlaylistStatus
 * both in the volatile status field and in private SharedPreferences, so the static getStatus and
 * is-checks can read progress from any component. The static currentPlaylist passes a playlist
 * from one job to the next: LOAD and EXPAND replace it on success, and EXPAND and SAVE read it, so
 * a LOAD or setPlaylist must have supplied it first. A CANCEL intent is caught in onStartCommand
 * on the main thread, which sets a flag and cancels the active file or expander so the worker sees
 * it at its next check.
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

public class Audioplayer_1593016292_5bd242e36a_PlaylistManager extends IntentService {
    /**
     * Names the preferences file that holds KEY_STATUS; getPrefix hands it out with a trailing
     * dot.
     */
    private static final String PREFS_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager";
    private static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.action.LOAD";
    private static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593016292_5bd242e36a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String KEY_STATUS = "STATUS";
    /**
     * Static, so it outlives one service instance and is shared with callers of setPlaylist and
     * getPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the last status written to preferences; sendErrorBroadcast and the not-loaded
     * broadcast copy its name, so setStatus has to run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent and never cleared, so once set, every later LOAD or EXPAND
     * handled by this instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1593016292_5bd242e36a_PlaylistManager() {
        super("Audioplayer_1593016292_5bd242e36a_PlaylistManager");
    }

    /**
     * Sets a maximum age of 0, which turns off the staleness check in loadPlaylist, unlike the
     * one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593016292_5bd242e36a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Falls back to UNKNOWN when the preferences or the key are missing; the stored string goes
     * through valueOf, so it has to be a constant name as saveValue writes it.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(Audioplayer_1593016292_5bd242e36a_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(Audioplayer_1593016292_5bd242e36a_PlaylistManager.KEY_STATUS)) status = PlaylistStatus.valueOf(preferences.getString(Audioplayer_1593016292_5bd242e36a_PlaylistManager.KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    public static String getPrefix() {
        return Audioplayer_1593016292_5bd242e36a_PlaylistManager.PREFS_NAME + ".";
    }

    static void setPlaylist(Playlist playlist) {
        Audioplayer_1593016292_5bd242e36a_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getPlaylist() {
        return Audioplayer_1593016292_5bd242e36a_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return Audioplayer_1593016292_5bd242e36a_PlaylistManager.getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These checks read preferences rather than an instance field, so they work without a
     * reference to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = Audioplayer_1593016292_5bd242e36a_PlaylistManager.getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = Audioplayer_1593016292_5bd242e36a_PlaylistManager.getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null on cancel, read failure, stale file, missing file or IO error. A read failure
     * sets ERROR_LOADING. After cancel the status is left unchanged, so it stays LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.playlistFile = new Playlist.PlaylistFile();
        Playlist.PlaylistFile file = this.playlistFile;
        Playlist playlist = null;
        if (file == null) return playlist;
        try {
            // The clock is read before the file is read, so the time spent reading does not count
            // toward the age.
            long now = System.currentTimeMillis();
            this.playlistFile.read(this, fileName);
            if (this.playlistFile.isCancelled()) return playlist;
            if (this.playlistFile.hasFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            // With maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age is 90000000
            // and the file is STALE; with 0 from createLoadIntent the test is skipped.
            long age = now - this.playlistFile.timestamp;
            // A positive maximum age rejects files from the future or older than the limit
            if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                this.setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = this.playlistFile.toPlaylist(this);
            // FRESH is committed before AudioService is told, so a getStatus call made during that
            // callback already sees FRESH.
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Needs a playlist and a non-empty name; a rejection or an IOException falls through to
        // ERROR_SAVING and an error broadcast carrying the name, while success returns early after
        // SAVED and the saved broadcast.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new Playlist.PlaylistFile(playlist);
            try {
                this.playlistFile.write(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.sendSavedBroadcast(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendErrorBroadcast(fileName, null);
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.saveValue(KEY_STATUS, playlistStatus);
    }

    private void sendSavedBroadcast(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveValue(String key, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so a getStatus call right after setStatus returns sees the
        // new value.
        editor.commit();
    }

    private void sendErrorBroadcast(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1593016292_5bd242e36a_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS is always present; the file name and playlist id are added only when not
        // null.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers and onHandleIntent all use this manager, so it has to be set
        // before any intent is handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only when status is not SAVING is an unfinished
        // read or write marked CANCELLED.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistFile != null) {
                if (this.playlistFile.isLoading()) {
                    this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                } else if (this.playlistFile.isSaving()) {
                    this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
            }
        }
        if (this.playlistExpander != null) {
            if (this.playlistExpander.isRunning()) {
                this.playlistExpander.cancel();
            } else if (this.playlistExpander.isPending()) {
                this.playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is written before the file name is checked, so even a rejected request
            // passes through LOADING to ERROR_LOADING.
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (fileName != null && !"".equals(fileName)) {
                Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                // Cancellation is checked three ways: the CANCEL flag, the file's own state and
                // any expander left from an earlier EXPAND in this instance; any of them turns the
                // result into CANCELLED_LOADING and an error broadcast, even when a playlist was
                // read.
                if (!this.cancelled && (this.playlistFile == null || !this.playlistFile.isCancelled())
                        && (this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so receivers
                            // calling getPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    }
                    // EXTRA_STATUS tells receivers why loading failed: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.sendErrorBroadcast(fileName, null);
                return;
            }
            // A null or empty file name skips loading and is reported as ERROR_LOADING.
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            this.sendErrorBroadcast(fileName, null);
            return;
        }
        if (ACTION_EXPAND.equals(action)) {
            // EXPANDING is persisted first, so isExpanding and the other checks report it while
            // the arrays are read and expanded.
            this.setStatus(PlaylistStatus.EXPANDING);
            Playlist source = Audioplayer_1593016292_5bd242e36a_PlaylistManager.currentPlaylist;
            // Without a playlist in currentPlaylist the request ends as ERROR_EXPANDING, with
            // neither name nor id in the broadcast.
            if (source != null) {
                String playlistId = source.id;
                boolean saveAfterExpanding = false;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving afterwards needs the flag and a name other than the empty string; a null
                // name passes this test and is then rejected by savePlaylist as ERROR_SAVING.
                if (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = true;
                }
                Playlist playlist;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.sendErrorBroadcast(null, source.id);
                    playlist = null;
                    return;
                } else if (source != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // The expander gets the source id and name, then its metadata, extras,
                        // options and settings, before the four string arrays are expanded and
                        // built into a new playlist.
                        this.playlistExpander = new Playlist.PlaylistExpander(source.id, source.name);
                        if (this.playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander expander = this.playlistExpander;
                            expander.metadata = source.metadata;
                            expander.extras = source.extras;
                            expander.options = source.options;
                            expander.settings = source.settings;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                } else {
                    playlist = null;
                }
                // A cancel that arrives during expansion wins over a built playlist: the result is
                // dropped and currentPlaylist keeps the source.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.sendErrorBroadcast(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // Called with the expanded playlist, before currentPlaylist is replaced by it.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // A follow-up save moves the status on from EXPANDED to SAVING and then to
                    // SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        this.savePlaylist(playlist, fileName);
                        return;
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.sendErrorBroadcast(null, playlistId);
                }
                return;
            }
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.sendErrorBroadcast(null, null);
            return;
        }
        if (ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; with none, savePlaylist reports ERROR_SAVING.
            this.savePlaylist(Audioplayer_1593016292_5bd242e36a_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            return;
        }
        if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        // Only CANCEL is handled here on the main thread, because the worker is busy with the
        // current intent and would reach a queued CANCEL only after finishing it.
        if (!ACTION_CANCEL.equals(intent.getAction())) return super.onStartCommand(intent, flags, startId);
        // The flag and file state are set before the expander is cancelled and the service
        // stopped, so the worker sees the cancel at its next check.
        this.cancelled = true;
        Playlist.PlaylistFile playlistFile = this.playlistFile;
        if (playlistFile != null) {
            playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null) {
            this.playlistExpander.cancel();
        }
        this.stopSelf();
        // The CANCEL intent is still passed on to IntentService, which queues it for
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
