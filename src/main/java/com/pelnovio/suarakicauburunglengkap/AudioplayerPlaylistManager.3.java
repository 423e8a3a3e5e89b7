/*
 * Background intent service that loads, expands and saves one playlist, handling queued intents
 * one at a time on the IntentService worker thread. Each step records a PlaylistStatus both in a
 * volatile field and in private shared preferences, so static helpers such as isLoading can query
 * progress from any ContextWrapper. Results go out as local broadcasts carrying the filename,
 * playlist id or status. A loaded or expanded playlist is kept in the static currentPlaylist,
 * which EXPAND and SAVE read, so LOAD or setCurrentPlaylist must come first. A CANCEL intent is
 * caught in onStartCommand on the main thread and flags the running file or expander.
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

public class AudioplayerPlaylistManager extends IntentService {
    /**
     * The same string that onHandleIntent compares for the LOAD action; createLoadIntent builds
     * intents with it.
     */
    private static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.action.LOAD";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Name of the private preferences file that holds the STATUS key, shared by setStatus and the
     * static status readers.
     */
    private static final String PREF_FILE_NAME_SINGLE_EXT = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Stored as the enum's name so valueOf in getStatus can turn it back into a constant.
     */
    private static final String PREF_STATUS_DEFAULT = PlaylistStatus.UNKNOWN.name();
    /**
     * Static, so it outlives each service instance; it is set by a successful LOAD or EXPAND or by
     * setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by a CANCEL intent and read on the worker thread. Once true, it
     * stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The job in progress is kept in a field so onStartCommand and onDestroy can cancel it from
     * another thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public AudioplayerPlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1593090007_17d021f08f_PlaylistManager");
    }

    /**
     * Returns null for a stale, missing, unreadable, failed or cancelled file. If the file reports
     * cancellation without throwing, no status is set here and the caller's LOADING stays; a
     * failure without throwing sets ERROR_LOADING.
     */
    private Playlist load(String filename, long maxAgeMillis) {
        // A new PlaylistFile is stored in the field before reading, so a CANCEL arriving during
        // the read can set its state.
        this.playlistFile = new Playlist.PlaylistFile();
        Playlist.PlaylistFile file = this.playlistFile;
        Playlist playlist = null;
        if(file != null) {
            PlaylistStatus errorStatus;
            try {
                // now is taken before the read, so time spent loading does not count toward the
                // age.
                long now = System.currentTimeMillis();
                this.playlistFile.load(this,filename);
                if(!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {
                    // Example: with maxAgeMillis 86400000, a file stamped 90000000 ms before now
                    // is too old and gives STALE. A stamp 5000 ms after now gives an age of -5000,
                    // also STALE.
                    long age = now - this.playlistFile.timestamp;
                    // a positive maximum age rejects files that are older than that (or dated in the future)
                    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.playlistFile.getPlaylist(this);
                    // FRESH is stored before AudioService is told, so a status query made during
                    // onPlaylistLoaded already sees it.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if(this.playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException ex) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException ex) {
                ex.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(errorStatus);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus even from another component.
     * Missing prefs or an absent key give UNKNOWN, and a stored string that is no constant name
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_NAME_SINGLE_EXT, MODE_PRIVATE);
        return sharedPref == null || !sharedPref.contains(PREF_STATUS)?defaultStatus:PlaylistStatus.valueOf(sharedPref.getString(PREF_STATUS,PREF_STATUS_DEFAULT));
    }

    /**
     * Matches the start of this service's action and broadcast names; the extra keys do not begin
     * with it.
     */
    public static String getPrefix() {
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.";
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * The write happens only for a non-null playlist and a non-empty filename. Any other input, or
     * an IOException, ends as ERROR_SAVING with an ERROR broadcast carrying the filename, which
     * may be null.
     */
    private void save(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // While this save runs the status is SAVING, so onDestroy leaves this file alone
            // instead of marking it cancelled mid-write.
            this.playlistFile = new Playlist.PlaylistFile(playlist);
            try {
                this.playlistFile.save(this,filename);
                // SAVED is stored before PLAYLIST_SAVED is sent, so receivers that query the
                // status see the final value.
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,null);
    }

    /**
     * Updates the field and the stored copy together. commit is synchronous, so getStatus sees the
     * new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS,status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME",filename);
        // localBroadcastManager is set in onCreate, which runs before any intent is handled.
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Null preferences or a null editor skip the write, so the stored status can then lag behind
     * the field.
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPref = getSharedPreferences(PREF_FILE_NAME_SINGLE_EXT, MODE_PRIVATE);
        if(sharedPref == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        if(editor == null) {
            return;
        }
        editor.putString(key,value.name());
        editor.commit();
        return;
    }

    /**
     * The STATUS extra is taken from the current status field, so each caller sets the failure
     * status first. Filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS",this.status.name());
        if(filename != null) {
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME",filename);
        }
        if(playlistID != null) {
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID",playlistID);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts both as loading and, below, as saving, so a caller waiting on either treats
     * an expand as busy.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A maximum age of 0 turns off the staleness check in load. An intent without this extra gets
     * the one-day default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD,null,context,AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME,filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A load that is pending or running is marked CANCELLED unless the status is SAVING, which
     * leaves a write in progress to finish. A pending or running expander is cancelled.
     */
    @Override
    public void onDestroy() {
        if(this.status != PlaylistStatus.SAVING && this.playlistFile != null && (this.playlistFile.isPending() || this.playlistFile.isRunning())) {
            this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach the
     * job the worker is busy with. The CANCEL intent still goes to super and later reaches
     * onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if(this.playlistFile != null) {
                this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
            if(this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf() without a start id asks to stop the whole service rather than only this
            // request.
            stopSelf();
        }
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        if("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is stored first so isLoading reports true for the whole read.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default of 86400000 ms is 24 hours.
            long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,86400000L);
            if(filename != null && !"".equals(filename)) {
                Playlist playlist = load(filename,maxAgeMs);
                // Cancellation is checked before the result, so a playlist read just before CANCEL
                // arrived is dropped with CANCELLED_LOADING. The expander check also sees any
                // expander an earlier EXPAND left in the field.
                if(this.cancelled || this.playlistFile != null && this.playlistFile.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename,null);
                    return;
                } else if(playlist != null) {
                    if(playlist != null) {
                        Intent status = new Intent();
                        status.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        status.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast, so receivers that call
                        // getCurrentPlaylist get the new one.
                        currentPlaylist = playlist;
                        status.putExtra(EXTRA_FILENAME,filename);
                        status.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
                        this.localBroadcastManager.sendBroadcast(status);
                    }
                } else {
                    Intent playlistManagerStatus = new Intent();
                    playlistManagerStatus.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistManagerStatus.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    playlistManagerStatus.putExtra(EXTRA_STATUS,this.status.name());
                    playlistManagerStatus.putExtra(EXTRA_FILENAME,filename);
                    this.localBroadcastManager.sendBroadcast(playlistManagerStatus);
                }
            } else {
                // A null or empty filename never reaches load and ends as ERROR_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename,null);
                return;
            }
        } else if("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding works on the static playlist. Without an earlier LOAD or
            // setCurrentPlaylist, the result is ERROR_EXPANDING with neither filename nor id.
            Playlist playlistToExpand = currentPlaylist;
            if(playlistToExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null,null);
                return;
            }
            String playlistID = playlistToExpand.id;
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
            int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag extra to be true and the filename not to be empty. A null
            // filename passes this test and is then turned down in save with ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
            Playlist expandedPlaylist = null;
            // A CANCEL that arrived before this point stops the expand before any resource is
            // read.
            if(this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null,playlistToExpand.id);
                return;
            } else if(playlistToExpand != null) {
                Resources res = getResources();
                if(res != null) {
                    // The expander is stored before expand runs so a CANCEL during expansion can
                    // reach it. Subtitle, details, extension and expiry are copied from the source
                    // playlist.
                    this.expander = new Playlist.PlaylistExpander(playlistToExpand.id,playlistToExpand.title);
                    if(this.expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypeResId);
                        this.expander.subtitle = playlistToExpand.subtitle;
                        this.expander.details = playlistToExpand.details;
                        this.expander.extension = playlistToExpand.extension;
                        this.expander.expires = playlistToExpand.expires;
                        // The four arrays, read from resources named by the id extras, are passed
                        // in the order files, titles, descriptions, track types.
                        expandedPlaylist = this.expander.expand(files,titles,descriptions,trackTypes).build();
                    }
                }
            }
            // A cancelled expander wins over any result it produced.
            if(this.expander != null && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null,playlistID);
                return;
            } else if(expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is given the expanded playlist. currentPlaylist becomes the
                // expanded one just below.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if(expandedPlaylist != null) {
                    Intent statusintent = new Intent();
                    statusintent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    statusintent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced before the broadcast, so a later SAVE writes the
                    // expanded playlist.
                    currentPlaylist = expandedPlaylist;
                    statusintent.putExtra(EXTRA_PLAYLIST_ID,expandedPlaylist.id);
                    this.localBroadcastManager.sendBroadcast(statusintent);
                }
                // With saving requested, the status moves on from EXPANDED to SAVING and then to
                // SAVED or ERROR_SAVING.
                if(saveAfterExpanding) {
                    save(expandedPlaylist,filename);
                    return;
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null,playlistID);
                return;
            }
        } else if("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.action.SAVE".equals(action)) {
            // SAVING is set here and again inside save. A null currentPlaylist or filename ends as
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            save(currentPlaylist,intent.getStringExtra(EXTRA_FILENAME));
            return;
        } else if("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593090007_17d021f08f.PlaylistManager.action.CANCEL".equals(action)) {
            // cancelling is handled in onStartCommand
        }
        return;
    }
}
