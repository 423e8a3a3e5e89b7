/*
 * Runs playlist LOAD, EXPAND and SAVE jobs one at a time on the IntentService worker thread, and
 * reports each outcome through local broadcasts. Every step goes through setStatus, which keeps
 * the status both in a field and in SharedPreferences, so the static isLoading, isExpanding and
 * isSaving helpers can answer from any ContextWrapper. The latest loaded or expanded playlist sits
 * in a static field. EXPAND and SAVE read that field, so a LOAD must succeed, or setLoadedPlaylist
 * be called, before either can work. A CANCEL arrives in onStartCommand on the main thread and
 * sets volatile flags that the worker checks after each step.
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

public class Audioplayer_1593010844_afabe55dcf_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance; a successful LOAD or EXPAND replaces it.
     */
    private static Playlist loadedPlaylist;
    private volatile PlaylistStatus status;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile; loadPlaylist and savePlaylist both assign loader.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL intent and never cleared on this instance.
     */
    private volatile boolean cancelled;

    /**
     * A missing preferences file or STATUS key gives UNKNOWN; the value comes from what setStatus
     * last committed.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Matches the action and broadcast names used here, but not the extra keys, which leave out
     * the Audioplayer_1593010844_afabe55dcf segment.
     */
    public static String getPrefix() {
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.";
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist of any age
     * loads.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.action.LOAD", null, context, Audioplayer_1593010844_afabe55dcf_PlaylistManager.class);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * EXPANDING counts both as loading here and as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1593010844_afabe55dcf_PlaylistManager() {
        super("Audioplayer_1593010844_afabe55dcf_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override // android.app.IntentService, android.app.Service
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.IntentService, android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may be busy on the worker, so cancellation
        // is signalled through volatile fields rather than by queueing an intent.
        if (intent != null && "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            // Each field is read once into a local, so the null check and the cancel call act on
            // the same object even if the worker reassigns the field.
            Playlist.PlaylistFile playlistFile = this.loader;
            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
            Playlist.PlaylistExpander playlistExpander = this.expander;
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued, and does nothing when it reaches onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        boolean notCancelled = true;
        boolean saveAfterExpanding = false;
        Playlist expandedPlaylist = null;
        if (intent != null) {
            String action = intent.getAction();
            if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
                // Without this extra the limit is 86400000 ms, which is 24 hours, so a file saved
                // 25 hours earlier comes back STALE.
                long maxAgeMillis = intent.getLongExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Checked after the load returns, because loadPlaylist leaves the status at
                // LOADING when its loader was cancelled.
                if (this.cancelled) {
                    notCancelled = false;
                } else {
                    Playlist.PlaylistFile playlistFile = this.loader;
                    if (playlistFile != null && playlistFile.isCancelled()) {
                        notCancelled = false;
                    }
                    Playlist.PlaylistExpander playlistExpander = this.expander;
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        notCancelled = false;
                    }
                }
                if (!notCancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is published before the broadcast, so receivers that
                        // call getLoadedPlaylist see the new one.
                        Audioplayer_1593010844_afabe55dcf_PlaylistManager.setLoadedPlaylist(playlist);
                        loadedIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING, which also covers a loader that failed without throwing.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = getLoadedPlaylist();
                if (currentPlaylist != null) {
                    // Kept so the error broadcasts below can name the playlist.
                    String playlistId = currentPlaylist.id;
                    int filesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so a save can still be requested, and
                    // savePlaylist then reports ERROR_SAVING; only an empty string skips saving.
                    if (!"".equals(saveFileName)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Only id, name, description, category, author and imageUrl are
                            // carried over from the current playlist.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = this.expander;
                                playlistExpander.description = currentPlaylist.description;
                                playlistExpander.category = currentPlaylist.category;
                                playlistExpander.author = currentPlaylist.author;
                                playlistExpander.imageUrl = currentPlaylist.imageUrl;
                                // Runs on this worker thread while onStartCommand may call cancel
                                // on this same expander.
                                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expansion is caught here, before the result is used.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified before the static playlist is replaced, and it
                        // receives the expanded playlist.
                        AudioService.playlistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setLoadedPlaylist(expandedPlaylist);
                            expandedIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save follows the EXPANDED broadcast, so the status moves on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveFileName);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no playlist loaded, savePlaylist reports ERROR_SAVING.
                savePlaylist(getLoadedPlaylist(), intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME"));
            } else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel requests are handled in onStartCommand.
            }
        }
    }

    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        Playlist.PlaylistFile playlistFile = this.loader;
        // The loader is cancelled only when it is running or pending and the status is not SAVING,
        // so a save already under way is left to finish.
        if (!(this.status == PlaylistStatus.SAVING || playlistFile == null || (!playlistFile.isRunning() && !playlistFile.isPending()))) {
            playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        Playlist.PlaylistExpander playlistExpander = this.expander;
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns a playlist only when the load succeeded and is young enough. Every other path
     * returns null and leaves the reason in status: NOT_FOUND, ERROR_LOADING, STALE, or still
     * LOADING after a cancel.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistFile();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // The clock is read before load, so the age is measured from when the request
                // began.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!(this.loader.isCancelled() || this.loader.hasFailed())) {
                    long age = currentTimeMillis - this.loader.timestamp;
                    // Example: with a limit of 86400000, a timestamp 90000000 ms before now gives
                    // an age of 90000000, which is over the limit, so the result is STALE; a
                    // timestamp later than now gives a negative age and is also STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                } else if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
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

    /**
     * Uses the loader field for the save too, so onDestroy can see it. The status moves to SAVING
     * and then either to SAVED with a PLAYLIST_SAVED broadcast, or to ERROR_SAVING with an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistFile(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * commit writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    /**
     * Every error broadcast carries the current status name; the filename and playlist id are
     * added only when non-null, so receivers must handle either being absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus playlistStatus) {
        // Uses the same preferences name as readStatus; if the two differ, readers only ever see
        // UNKNOWN.
        SharedPreferences sharedPreferences = getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593010844_afabe55dcf.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }
}
