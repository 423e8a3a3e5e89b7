/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeps the latest playlist in a process-wide static field, and reports each outcome as a local
 * broadcast. Every step writes a PlaylistStatus both to a volatile field and to private
 * SharedPreferences, so other components can poll it through getStatus and its helpers without
 * talking to the service. A cancel request skips the queue in onStartCommand and flags the service
 * and any live file object or expander. onHandleIntent checks those flags after the long work
 * returns. Expanding reads the current playlist, builds a larger one from four string-array
 * resources, hands it to AudioService, and can then save it.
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

public class Audioplayer_1593093080_b8382d21fd_PlaylistManager extends IntentService {

    /**
     * Base for every action and broadcast name and also the SharedPreferences file name; the extra
     * keys use their own, different prefix.
     */
    private static final String PACKAGE = 
            "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593093080_b8382d21fd.PlaylistManager";

    private static final String ACTION_LOAD = 
            PACKAGE + ".action.LOAD";
    private static final String ACTION_SAVE = 
            PACKAGE + ".action.SAVE";
    private static final String ACTION_EXPAND = 
            PACKAGE + ".action.EXPAND";
    private static final String ACTION_CANCEL = 
            PACKAGE + ".action.CANCEL";
    
    private static final String BROADCAST_PLAYLIST_LOADED =
            PACKAGE + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
            PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            PACKAGE + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            PACKAGE + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            PACKAGE + ".broadcast.ERROR";
    
    private static final String EXTRA_FILENAME =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = 
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = 
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    private static final String EXTRA_STATUS =
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = 
            "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Status lives in the service's own preferences file, so it outlives each service instance and
     * can be read from any ContextWrapper.
     */
    private static final String PREFS = PACKAGE;
    private static final String PREFS_STATUS = "STATUS";

    // Default maximum playlist age: one day.
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Every ACTION_ and BROADCAST_ name begins with this string; the EXTRA_ keys do not.
     */
    public static String getPrefix() {
		return PACKAGE + ".";
	}
    
    /**
     * Static, so it outlives each service instance and is shared with every caller in the process;
     * it is replaced only by setCurrentPlaylist, which the broadcast helpers call.
     */
    private static Playlist currentPlaylist;
    
    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    
    /**
     * These hold the file object and expander of the running job so a cancel from the main thread
     * can reach them; each is replaced by the next job and never set back to null.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1593093080_b8382d21fd_PlaylistManager() {
        super(Audioplayer_1593093080_b8382d21fd_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * Sets the maximum age to 0, which loadPlaylist treats as no staleness check, so any readable
     * file is accepted; DEFAULT_MAX_AGE_MILLISECS applies only when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1593093080_b8382d21fd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }
    
    /**
     * Reads the persisted status rather than the instance field, so it works while no service is
     * running; a missing preferences file or key gives UNKNOWN, and valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {
                status = PlaylistStatus.valueOf(
                        prefs.getString(PREFS_STATUS, 
                                PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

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
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel request is acted on here at once, instead of waiting in 
        // the queue behind the work that is currently running.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    // The file object's own state is set because the cancelled flag is only
                    // checked by onHandleIntent after loadPlaylist returns.
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued; when it reaches onHandleIntent it matches none of the
        // work branches.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is not flagged cancelled when the service is destroyed; only a
        // pending or running read is, while a pending or running expansion is cancelled whatever
        // the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
            }
        }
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
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);
                String filename = 
                        intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = 
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename fails at once with ERROR_LOADING, before any file
                // object is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Any of the three cancel signals turns the outcome into CANCELLED_LOADING, even
                // when loadPlaylist returned a playlist.
                if (cancelled || 
                        (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // broadcastLoaded chooses PLAYLIST_LOADED or PLAYLIST_NOT_LOADED by whether the
                // playlist is null; the not-loaded broadcast carries the status loadPlaylist
                // stored, such as STALE or NOT_FOUND.
                if (playlist == null) {
                    broadcastLoaded(filename, null);
                } else {
                    broadcastLoaded(filename, playlist);
                }
           } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A snapshot is taken so that a later setCurrentPlaylist cannot change the source
                // mid-expansion.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist playlist = sourcePlaylist;
                // The id is kept apart from playlist, which is reassigned below, so error
                // broadcasts can still name the source playlist.
                String playlistId = playlist.id;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = 
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = 
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = 
                        intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off the follow-up save; a null filename still reads the
                // flag, and savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = ("".equals(filename)) ? false
                        : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // If the ACTION_CANCEL intent was received, the execution of 
                // this class could have been flagged as cancelled by the 
                // onStartCommand method before ACTION_EXPAND was processed by 
                // onHandleIntent. Therefore, don't attempt to proceed.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    playlist = null;
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander is stored in the field before expand runs so onStartCommand
                        // or onDestroy can cancel it midway.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // Metadata that the resource arrays do not carry is copied from the
                            // source playlist onto the expander before building.
                            expander.author = playlist.author;
                            expander.image = playlist.image;
                            expander.description = playlist.description;
                            expander.link = playlist.link;
                            // expand takes the four arrays read through the intent's resource ids,
                            // and build returns the new Playlist that replaces the local
                            // reference.
                            playlist = expander.expand(files, titles, 
                                    descriptions, trackTypes).build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                }
                // Checked after expansion because a cancel that arrives during expand leaves the
                // expander cancelled; the built result is then dropped with CANCELLED_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist. broadcastExpanded then makes
                    // it current.
                    AudioService.playlistExpanded(playlist);
                    broadcastExpanded(playlist);
                    // The save uses the freshly expanded playlist, which broadcastExpanded has
                    // just made current.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = 
                        intent.getStringExtra(EXTRA_FILENAME);
                // Saves whichever playlist is current when this intent is handled; a null current
                // playlist ends with ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else {
                ACTION_CANCEL.equals(action);
            }
        }
    }

    /**
     * Returns null when the file is stale, missing, unreadable, failed or cancelled. The stored
     * status records which case applied, except for a cancelled read, which leaves it at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before the file, so the age is measured from when loading
                // began.
                long currentTimeMillisecs = System.currentTimeMillis();
                playlistFile.read(this, filename);
                if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
                    long fileTimeMillisecs = playlistFile.timestamp;
                    long fileAgeMillisecs = currentTimeMillisecs - fileTimeMillisecs;
                    // If the maxAgeMillisecs parameter is less than 1, don't 
                    // check for staleness.
                    if (maxAgeMillisecs > 0
                            && (fileAgeMillisecs < 0
                                    || fileAgeMillisecs 
                                            > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
						// AudioService is told of the playlist here, before onHandleIntent checks
						// for cancellation and before the broadcast makes it current.
						AudioService.playlistLoaded(playlist);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist and a null or empty filename all fail with ERROR_SAVING; the error
        // broadcast carries the filename only when it is not null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again because the expand branch also reaches here, when the status is EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Replacing playlistFile with the writer means onDestroy sees SAVING and leaves it alone.
        playlistFile = new Playlist.PlaylistFile(playlist);
        try {
            playlistFile.write(this, filename);
            // SAVED is stored only after write returns without throwing.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // already in place when the broadcast that follows is sent.
                editor.commit();
            }
        }
    }
    
    /**
     * Updates both the in-memory field used in broadcast extras and the persisted copy read by
     * getStatus.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        putStatus(PREFS_STATUS, value);
    }
    
    private void broadcastLoaded(String filename, Playlist playlist) {
        Intent broadcast = new Intent();
        if (playlist != null) {
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before sending so receivers that call getCurrentPlaylist
            // see the new one; broadcastExpanded does the same.
            setCurrentPlaylist(playlist);
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcast);
        } else {
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcaster.sendBroadcast(broadcast);
        }
    }
    
    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }
    
    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // All failures and cancellations share one action, so the status name tells receivers
        // which case occurred; filename and id are added only when not null.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }
    
}
