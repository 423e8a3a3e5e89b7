/*
 * Runs playlist jobs one at a time on an IntentService worker thread: loading a playlist file,
 * expanding the current playlist from four string-array resources, and saving a playlist to a
 * file. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so the static is...() helpers can read progress from any component without a
 * service reference. Results go out as local broadcasts whose extras carry the filename, playlist
 * id or status name. Loaded or expanded playlists are also kept in the static currentPlaylist. A
 * cancel intent is acted on in onStartCommand, on the main thread, because the worker handles
 * queued intents strictly in order.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {

  private static final String ACTION_PREFIX =
      "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593093927_3f212a92ff.PlaylistManager.";
  // extras use a shorter prefix than actions, broadcasts and preferences
  private static final String EXTRA_PREFIX =
      "com.pelnovio.suarakicauburunglengkap.PlaylistManager.";

  public static final String
      ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public static final String
      ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  public static final String
      ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  public static final String
      ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  private static final String
      BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  public static final String
      BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String
      BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String
      BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

  public final static String
      EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
  public final static String
      EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  public static final String
      EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
  public static final String
      EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  public static final String
      EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  public static final String
      EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  public static final String
      EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  public static final String
      EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

  /**
   * The preference file name is the action prefix without its trailing dot.
   */
  private static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
  private static final String
      PREF_KEY_STATUS = "STATUS";

  /**
   * Written by the worker thread and read on the main thread in onStartCommand and onDestroy,
   * hence volatile. It starts as UNKNOWN and mirrors the stored preference after every setStatus.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Hold the reader/writer and expander of the job in progress, so that a cancel or destroy on the
   * main thread can stop them. Each new load or save replaces loader.
   */
  private volatile Playlist.PlaylistFile loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a cancel intent and never cleared. Once set, every later load or expand in this service
   * instance ends as cancelled; saves do not check it.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcaster;

  /**
   * Static, so it outlives the service instance. It is set by callers and by the loaded and
   * expanded broadcasts, and read by the expand and save jobs.
   */
  private static Playlist currentPlaylist;

  public PlaylistManager() {
    super("Audioplayer_1593093927_3f212a92ff_PlaylistManager");
  }

  /**
   * Builds a LOAD request for this service. An intent without the max-age extra is treated by
   * onHandleIntent as a one-day limit instead.
   */
  static Intent buildLoadIntent(Context context, String filename ) {
    Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null,
        context, PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // a maximum age of 0 turns the staleness check off
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Reads the status from preferences rather than the service field, so it works from any context
   * and after the service has stopped. A missing key gives UNKNOWN. A stored name matching no
   * constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (settings != null) {
      if (settings.contains(PREF_KEY_STATUS)) {
        status = PlaylistStatus.valueOf(settings.getString(
                PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A destroy marks a read or write in progress as cancelled, except while the status is SAVING.
    // The expander is cancelled if it is pending or running.
    if (status != PlaylistStatus.SAVING &&
            loader != null && (loader.isReading() || loader.isWriting())) {
      loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isExpanding())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // Cancel is handled here because onHandleIntent would only see it after the running job
      // finishes. This path flags the job and marks loader and expander cancelled. The intent
      // still goes to super and later reaches onHandleIntent, which ignores it.
      if (ACTION_CANCEL.equals(action)) {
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
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        long maxAgeMillis = intent.getLongExtra(
                EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        // An absent or empty filename skips loading and reports ERROR_LOADING.
        if (filename != null && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation is checked after loadPlaylist returns and overrides its result. Even a
          // playlist that was read is then reported as CANCELLED_LOADING, with no loaded
          // broadcast.
          if (cancelled || (loader != null && loader.isCancelled()) ||
                  (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
          if (playlist != null) {
            broadcastPlaylistLoaded(playlist, filename);
          } else {
            // A null result sends the reason that loadPlaylist left in status, such as STALE,
            // NOT_FOUND or ERROR_LOADING.
            broadcastPlaylistNotLoaded(filename);

          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        boolean saveAfterExpanding = false;
        Playlist tracks = null;
        // Expansion works on the static currentPlaylist, so a load or setCurrentPlaylist must come
        // first. Without one, the branch reports ERROR_EXPANDING with neither filename nor id.
        Playlist playlist = currentPlaylist;
        if (playlist != null) {
          String playlistID = playlist.id;
          // Resource ids default to 0 when the extras are missing. All four arrays must be
          // supplied, because getStringArray throws Resources.NotFoundException for an id it
          // cannot find.
          int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving after expansion needs EXTRA_SAVE_AFTER_EXPANDING set to true and a filename
          // other than the empty string. savePlaylist then rejects a null one.
          saveAfterExpanding =
              !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else {
            if (playlist != null) {
              Resources resources = getResources();
              if (resources != null) {
                // The expander copies the source playlist's id, title and metadata and takes the
                // four arrays through addTracks. build() yields the new playlist that replaces the
                // current one.
                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                if (this.expander != null) {
                  String[] files = resources.getStringArray(filesResID);
                  String[] titles = resources.getStringArray(titlesResID);
                  String[] descriptions = resources.getStringArray(descriptionsResID);
                  String[] trackTypes = resources.getStringArray(trackTypesResID);
                  expander.description =playlist.description;
                  expander.artwork = playlist.artwork;
                  expander.author = playlist.author;
                  expander.category = playlist.category;
                  Playlist.PlaylistExpander builder =
                      expander.addTracks(files, titles, descriptions, trackTypes);
                  tracks = builder.build();
                }
              }
            }
          }
          // Checked after build, so a cancel that arrived during addTracks or build discards the
          // result.
          if ((this.expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistID);
            return;
          }
          // A null build result counts as an expansion error for this playlist id.
          if (tracks != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService, the broadcast and the save all use the expanded tracks.
            AudioService.onPlaylistExpanded(tracks);
            broadcastPlaylistExpanded(tracks);
            if (saveAfterExpanding) {
              savePlaylist(tracks, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistID);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Saves whatever playlist is current. A null playlist, or a null or empty filename, ends
        // as ERROR_SAVING inside savePlaylist.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // we do nothing
      }
    }
  }

  /**
   * Every status change goes to both the field and preferences. Broadcasts read the field, so
   * setStatus must come before each broadcast.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(PREF_KEY_STATUS, status);
  }

  /**
   * Reads the file through a fresh PlaylistFile. It returns the playlist only when the read
   * succeeded and the file's timestamp is within maxAgeMillis; every other outcome returns null
   * and leaves the reason in status.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistFile();
    if (loader != null) {
      try {
        // The current time is taken before reading, so the measured age does not include the time
        // spent reading.
        long now = System.currentTimeMillis();
        loader.read(this, filename);
        if (!(loader.isCancelled() || loader.isFailed())) {
          long age = now - loader.timestamp;
          // A max age of 0 or less disables the check, and a timestamp in the future (negative
          // age) counts as stale. Example: a max age of 86,400,000 (one day) and a file written
          // 90,000,000 ms ago give an age of 90,000,000, which exceeds the limit, so the result is
          // STALE and null.
          if (maxAgeMillis > 0 && (age < 0 ||  age > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            // Only a fresh playlist is handed to AudioService here. Broadcasting it and storing it
            // as current happen back in onHandleIntent.
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        } else if (loader.isFailed()) {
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
   * Writes through a new PlaylistFile built from the playlist. Success sets SAVED and sends a
   * saved broadcast. A null playlist, a null or empty filename, or an IOException all fall through
   * to ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      // SAVING is set again because this method is also reached from the expand branch. onDestroy
      // leaves the loader alone while the status is SAVING.
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistFile(playlist);
      try {
        loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // currentPlaylist is set before sending, so receivers calling getCurrentPlaylist see the new
      // playlist. A null playlist sends nothing at all.
      PlaylistManager.currentPlaylist = playlist;
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcaster.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistNotLoaded(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries the reason from status, for example STALE when the file was older than the allowed
    // age.
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // As with loading, the expanded playlist becomes current before receivers are told.
      PlaylistManager.currentPlaylist = playlist;
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcaster.sendBroadcast(intent);
    }
  }

  /**
   * Used by every failure and cancel path. The filename and playlist id are added only when
   * non-null, so receivers must check for each.
   */
  private void broadcastError(String filename, String playlistID) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistID != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    }
    broadcaster.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so the status is stored before the caller goes on to
        // broadcast.
        editor.commit();
      }
    }
  }

}
