/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: it loads a playlist
 * from a file, expands the current playlist with tracks read from string-array resources, and
 * saves a playlist to a file. Each step records a PlaylistStatus both in a volatile field and in
 * SharedPreferences under KEY_STATUS, so the static helpers such as getStatus and
 * isLoadingOrExpanding can query progress from other components without binding. Results go out as
 * local broadcasts: loaded, not loaded, expanded, saved, or an error broadcast that carries the
 * status name. A static currentPlaylist is shared across jobs: a successful load or expand
 * replaces it, and expand and save read it, so expand needs an earlier load or a
 * setCurrentPlaylist call. A cancel intent is acted on in onStartCommand on the main thread, where
 * it flags the service and the running loader or expander that the worker checks.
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

public class Audioplayer_1593015712_074a57078a_PlaylistManager extends IntentService {
    static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.action.CANCEL";

    protected static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.action.LOAD";

    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";

    static final String BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.broadcast.ERROR";

    protected static final String BROADCAST_PLAYLIST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.broadcast.PLAYLIST_LOADED";

    static final String BROADCAST_PLAYLIST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    protected static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Every broadcast adds this category, and a receiver's filter only matches if it lists every
     * category the intent carries, so receivers must declare DEFAULT.
     */
    static final String BROADCAST_CATEGORY = "android.intent.category.DEFAULT";

    /**
     * One preferences file holds the status, so getStatus, called on any ContextWrapper, reads
     * what setStatus wrote here.
     */
    static final String PREFS_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager";
    static final String KEY_STATUS = "STATUS";

    /**
     * Volatile because the worker thread assigns the loader and expander, while onStartCommand and
     * onDestroy read and cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * In-memory copy of the last status; broadcastError and the not-loaded broadcast read it, so
     * setStatus must run before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent in onStartCommand; the worker checks it before broadcasting a
     * load result and before starting an expansion.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager LbMgr;

    /**
     * Static so the playlist outlives a single service instance; load and expand replace it, and
     * expand and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * The name given to super is the name of the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1593015712_074a57078a_PlaylistManager() {
        super("Audioplayer_1593015712_074a57078a_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so a file of any age loads; an
     * intent without this extra gets a one-day limit in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent;

        intent = new Intent(ACTION_LOAD, null, ctx,
                Audioplayer_1593015712_074a57078a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, or the loader was cancelled or
     * failed. Each case except a cancel sets its own status (a failed loader gives ERROR_LOADING);
     * on cancel the caller's LOADING stays.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist loadedPlaylist = null;

        // A new loader per load is kept in the field so a cancel or onDestroy on the main thread
        // can reach it while open or read runs.
        if (((this.playlistStore = new Playlist.PlaylistLoader()) != null)) {
            try {
                long currentTime;
                long fileTime;

                // The clock is read before open, so the file's age is measured from the start of
                // the load.
                currentTime = System.currentTimeMillis();
                this.playlistStore.open(this, filename);

                if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {
                    // Example: a file saved two hours ago with a one-day limit gives 7,200,000 ms,
                    // which is at most 86,400,000, so it is read.
                    fileTime = currentTime - this.playlistStore.savedTime;
                    // a file dated in the future or older than maxAgeMilliSecs counts as stale
                    if ((maxAgeMilliSecs <= 0) || ((fileTime >= 0) && (fileTime <= maxAgeMilliSecs))) {
                        loadedPlaylist = this.playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService hears of the playlist here, before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (this.playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Gives UNKNOWN when no status has been stored yet; otherwise the enum named by the stored
     * string.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        SharedPreferences prefs;
        PlaylistStatus resolvedStatus = PlaylistStatus.UNKNOWN;

        prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(KEY_STATUS)) {
            resolvedStatus = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return resolvedStatus;
    }

    public static String getActionPrefix() {
        return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015712_074a57078a.PlaylistManager.";
    }

    /**
     * Seeds the playlist that a later expand or save works on, without a load.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and goes to the ERROR_SAVING
     * path below.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            if ((this.playlistStore = new Playlist.PlaylistLoader(playlist)) != null) {
                try {
                    this.playlistStore.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);

                    // Returning here keeps a successful save from reaching the error status and
                    // broadcast below.
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * Writes the field and the preferences together, so the in-process broadcasts and the static
     * queries see the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent;

        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(BROADCAST_CATEGORY);

        intent.putExtra(EXTRA_FILENAME, filename);

        LbMgr.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs;

        // commit blocks until the write ends; it is reached through setStatus, which only
        // onHandleIntent and the helpers it calls use, all on the worker thread.
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor;

            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is the current field value, so receivers learn which step failed; the
     * filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent;

        intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(BROADCAST_CATEGORY);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        LbMgr.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The isExpanding, isLoadingOrExpanding and isSavingOrExpanding helpers all read the stored
     * status, so they reflect the last setStatus call made by the service.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return (getStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast method uses LbMgr, and onCreate runs before the first onHandleIntent, so
        // it is set by then.
        LbMgr = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not marked cancelled while saving, so a write in progress is not cut off;
        // a running or pending expander is always cancelled.
        if ((this.status != PlaylistStatus.SAVING) && (this.playlistStore != null)
                && (this.playlistStore.isRunning() || this.playlistStore.isPending())) {
            this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.playlistExpander != null) && (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action;

            action  = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename;
                Playlist playlist;
                long maxAgeMilliSecs;

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86,400,000 ms is one day; createLoadIntent always passes 0, so this default only
                // applies to intents built elsewhere.
                maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // The result is dropped if any cancel arrived: the service flag, this loader,
                    // or an expander left from an earlier expand.
                    if (!this.cancelled && ((this.playlistStore == null) || !this.playlistStore.isCancelled())
                            && ((this.playlistExpander == null) || !this.playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent lbIntent;

                                lbIntent = new Intent();
                                lbIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                lbIntent.addCategory(BROADCAST_CATEGORY);

                                // currentPlaylist is set before the broadcast, so a receiver
                                // calling getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist;

                                lbIntent.putExtra(EXTRA_FILENAME, filename);
                                lbIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                LbMgr.sendBroadcast(lbIntent);
                            }
                        }
                        else {
                            // EXTRA_STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                            Intent lbIntent;

                            lbIntent = new Intent();
                            lbIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            lbIntent.addCategory(BROADCAST_CATEGORY);

                            lbIntent.putExtra(EXTRA_STATUS, status.name());
                            lbIntent.putExtra(EXTRA_FILENAME, filename);
                            LbMgr.sendBroadcast(lbIntent);
                        }
                    }
                    else {
                        // A cancel replaces whatever status loadPlaylist set, even FRESH after a
                        // successful read.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // A null or empty filename ends the load at once with ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                int filesResId;
                int trackTypesResId;
                Playlist expandedPlaylist;
                String newPlaylistFilename;
                boolean saveAfterExpand;

                setStatus(PlaylistStatus.EXPANDING);

                // Works from a local copy, so a setCurrentPlaylist call during expansion does not
                // change the source.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;

                    // Each id names a string array resource; a missing extra gives 0.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    newPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    saveAfterExpand = (!"".equals(newPlaylistFilename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that came before this point ends the job before any resources are
                    // read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        expandedPlaylist = null;
                        return;
                    }
                    else if (sourcePlaylist != null) {
                        Resources resources;

                        if ((resources = getResources()) != null) {
                            // The expander starts from the source's id and title and is kept in
                            // the field so a cancel can reach it; the other metadata is copied
                            // across below.
                            this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (this.playlistExpander != null) {
                                String[] fileNames;
                                String[] titles;
                                String[] descriptions;
                                String[] trackTypes;

                                fileNames = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                this.playlistExpander.description = sourcePlaylist.description;
                                this.playlistExpander.category = sourcePlaylist.category;
                                this.playlistExpander.author = sourcePlaylist.author;
                                this.playlistExpander.artwork = sourcePlaylist.artwork;
                                expandedPlaylist = this.playlistExpander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                            }
                            else {
                                expandedPlaylist = null;
                            }
                        }
                        else {
                            expandedPlaylist = null;
                        }
                    }
                    else {
                        expandedPlaylist = null;
                    }

                    // A cancel during expansion wins over a playlist that was built, so nothing is
                    // published.
                    if ((this.playlistExpander != null) && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);

                        return;
                    }
                    if (expandedPlaylist != null) {
                        // The order is: notify AudioService, replace currentPlaylist and
                        // broadcast, then save if asked, so a saved broadcast always follows the
                        // expanded one.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent lbIntent;

                            lbIntent = new Intent();
                            lbIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            lbIntent.addCategory(BROADCAST_CATEGORY);

                            currentPlaylist = expandedPlaylist;

                            lbIntent.putExtra(Audioplayer_1593015712_074a57078a_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                            LbMgr.sendBroadcast(lbIntent);
                        }

                        if (saveAfterExpand) {
                            savePlaylist(expandedPlaylist, newPlaylistFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // There is no current playlist to expand, so the error carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist; savePlaylist sets SAVING again, then SAVED or
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String  filename;
                filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {}
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // the worker is still busy with an earlier job; the intent is still handed to super
        // afterwards.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;

            if (this.playlistStore != null) {
                this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
