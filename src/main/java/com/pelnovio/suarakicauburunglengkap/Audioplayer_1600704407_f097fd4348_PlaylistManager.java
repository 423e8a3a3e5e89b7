/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, choosing the job by the intent action, and reports each outcome through local
 * broadcasts. Every step records a PlaylistStatus both in a field and in a private
 * SharedPreferences file, so the static loading, saving and expanding checks can read progress
 * from any component. A load reads a PlaylistFile and may reject it as stale. An expand builds a
 * fuller playlist from four string-array resources through a PlaylistExpander and may then save
 * it. The static currentPlaylist is the shared hand-off: loads and expansions replace it just
 * before broadcasting, and expand and save read from it.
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

public class Audioplayer_1600704407_f097fd4348_PlaylistManager extends IntentService {
    /**
     * Prefix for actions and broadcast codes; it is also the name of the SharedPreferences file
     * that holds the stored status.
     */
    private static final String PACKAGE_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600704407_f097fd4348.PlaylistManager";
    // Intent extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager";

    // Action codes
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + ".action.CANCEL";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + ".action.EXPAND";
    private static final String ACTION_LOAD =   PACKAGE_PREFIX + ".action.LOAD";
    private static final String ACTION_SAVE =   PACKAGE_PREFIX + ".action.SAVE";

    // Key for status value storage
    private static final String STATUS = "STATUS";

    // Keys for data passed in the Intent
    private static final String DESCRIPTIONS_RES_ID =           EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME =                EXTRA_PREFIX + ".extra.FILENAME";
    /**
     * Maximum playlist file age in milliseconds; zero or a negative value turns the staleness
     * check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE =                 EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    /**
     * Carries the PlaylistStatus name, so receivers of error and not-loaded broadcasts can tell
     * cancellation, absence, staleness and failure apart.
     */
    private static final String EXTRA_STATUS =                  EXTRA_PREFIX + ".extra.STATUS";
    /**
     * Resource ids of string arrays read during expansion; the four arrays are passed together to
     * PlaylistExpander.addTracks.
     */
    private static final String FILES_RES_ID =                  EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String PLAYLIST_ID =                   EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    /**
     * Honoured only when the filename extra is not an empty string.
     */
    private static final String SAVE_AFTER_EXPANDING =          EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String TITLES_RES_ID =                 EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String TRACK_TYPES_RES_ID =            EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

    // Broadcast event codes
    private static final String BROADCAST_ERROR =               PACKAGE_PREFIX + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED =      PACKAGE_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED =     PACKAGE_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =   PACKAGE_PREFIX + ".broadcast.PLAYLIST_EXPANDED";


    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy, on the
     * main thread, read them to cancel work in progress.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private volatile Playlist.PlaylistFile     playlistFile;

    /**
     * In-memory copy of the last stored status, read by the broadcasts and by onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by the cancel action and never reset, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives the service instance; written by broadcastLoaded, broadcastExpanded
     * and setCurrentPlaylist, and read as the input of expand and save.
     */
    private static Playlist currentPlaylist;

    private  LocalBroadcastManager broadcastManager;

    public Audioplayer_1600704407_f097fd4348_PlaylistManager() {
        super("Audioplayer_1600704407_f097fd4348_PlaylistManager");
    }

    /**
     * A maximum age of 0 disables the staleness check, so a readable file is loaded however old it
     * is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600704407_f097fd4348_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Reads the status that setStatus persisted and returns UNKNOWN when nothing is stored; the
     * stored string is mapped back with valueOf, so it must be a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PACKAGE_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * EXPANDING also counts, since an expansion ends by replacing the current playlist.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts, since an expansion can end with a save of the expanded playlist.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING  || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Adds the trailing dot so callers can append suffixes directly.
     */
    public static String getPackagePrefix() {
        return PACKAGE_PREFIX + ".";
    }

    /** May return null! */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Keeps the field and the stored value in step: the field feeds the broadcasts, the stored
     * value feeds readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATUS, status);
    }

    /**
     * commit writes synchronously, which blocks only the worker thread, because every setStatus
     * call is made from onHandleIntent or its helpers.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PACKAGE_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, since every broadcast helper sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // This runs on the main thread, so a cancel takes effect while onHandleIntent is still
            // busy on the worker thread. The cancel intent is still passed to super, where it is
            // queued but matches no branch in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                if (playlistBuilder != null)
                    playlistBuilder.cancel();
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

                // Status is set before the filename is checked, so an empty or null name moves
                // from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent: 1000 * 60 * 60 * 24 =
                // 86,400,000 ms.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, 1000L * 60L * 60L * 24L); // default to one day
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result, so a cancel that arrives after
                    // the file was read still reports CANCELLED_LOADING through an error
                    // broadcast.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {
                        // loadPlaylist has already set FRESH; the broadcast also makes this
                        // playlist current.
                        broadcastLoaded(filename, playlist);
                    } else {
                        // The broadcast carries whichever status loadPlaylist left, such as
                        // NOT_FOUND, STALE or ERROR_LOADING.
                        broadcastNotLoaded(filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works from a local copy because broadcastExpanded replaces currentPlaylist
                // before this branch ends.
                final Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist != null) {
                    String playlistId = unexpandedPlaylist.id;
                    Playlist expandedPlaylist = null;

                    int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    String savedFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still enables the save, and savePlaylist then rejects it
                    // with ERROR_SAVING; an empty filename turns the save off without an error.
                    boolean savePlaylist = !"".equals(savedFilename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before building returns at once, before any expander
                    // is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;

                    } else if (unexpandedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field before building, so onStartCommand and
                            // onDestroy can cancel it mid-build. The metadata is copied from the
                            // unexpanded playlist, while the tracks come from the four resource
                            // arrays.
                            playlistBuilder = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                            if (playlistBuilder != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlistBuilder.description = unexpandedPlaylist.description;
                                playlistBuilder.author = unexpandedPlaylist.author;
                                playlistBuilder.artwork = unexpandedPlaylist.artwork;
                                playlistBuilder.category = unexpandedPlaylist.category;
                                expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();

                            }

                        }
                    }
                    // An expander cancelled during building takes priority over any playlist it
                    // still returned.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {
                        // AudioService is told first, then broadcastExpanded makes the expanded
                        // playlist current, and only then is it saved, which moves the status on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastExpanded(unexpandedPlaylist, expandedPlaylist);
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, savedFilename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand, so the error carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; a null playlist or an empty filename ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
        }
    }

    /**
     * Returns null unless the file opens, is fresh enough and is read; the status shows which case
     * happened. Example: with maxAgeMillisecs 86,400,000 and a file stamped 90,000,000 ms before
     * now, the age exceeds the limit, so STALE is set and nothing is read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {

            try {
                // now is taken before open, so the age is measured from the start of the request.
                long now = System.currentTimeMillis();
                playlistFile.open( this, filename );

                // A failed open sets ERROR_LOADING. A cancel returns without a new status; the
                // caller recognises cancellation by checking isCancelled again.
                if (playlistFile.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (playlistFile.isCancelled() || playlistFile.hasFailed())
                    return playlist;

                long age = now - playlistFile.timestamp;
                // A negative age means a timestamp in the future, which is also treated as stale.
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                } else {
                    // FRESH and the AudioService notice are set here, before the caller
                    // broadcasts.
                    playlist = playlistFile.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);

                }

            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one, because FileNotFoundException
                // is a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The success path returns early. A null playlist, a null or empty filename, or a write
     * IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && (filename != null && !"".equals(filename))) {
            // Set again here because the expand path calls this without passing through
            // ACTION_SAVE.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so a cancel in onStartCommand now targets this writer.
            playlistFile = new Playlist.PlaylistFile(playlist);
            try {
                playlistFile.write( this, filename );
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a file operation that is still pending or
        // running is marked cancelled.
        if (status != PlaylistStatus.SAVING
                && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;

        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();

        }
        super.onDestroy();
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before the broadcast, so a receiver calling
            // getCurrentPlaylist sees it.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist unexpandedPlaylist, Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            intent.putExtra(PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every error carries the current status name; the filename and playlist id are added only
     * when known, so receivers must handle either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }
}
