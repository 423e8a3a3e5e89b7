/*
 * Runs playlist work in the background: loading a playlist from a saved file, expanding the
 * current playlist from string-array resources, and saving it, with each outcome reported through
 * local broadcasts. Requests arrive as intents and run one at a time on the IntentService worker
 * thread through onHandleIntent. The one exception is cancel, which onStartCommand handles at once
 * by setting a flag and cancelling the live loader and expander. Progress is kept in the status
 * field and mirrored to SharedPreferences, so the static isLoading, isSaving and isExpanding
 * checks work from any context. The static currentPlaylist links the steps: load and expand set
 * it, expand and save read it, so an expand or save needs an earlier successful load or a
 * setCurrentPlaylist call.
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
 * IntentService queues each started intent and handles them one at a time on a single worker
 * thread, while onStartCommand and onDestroy run on the main thread, which is why the worker
 * fields below are volatile.
 */
public class Audioplayer_1592930417_497f435aa0_PlaylistManager
  extends IntentService
{
  private static final String ACTION_BASE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1592930417_497f435aa0.PlaylistManager.";
  private static final String EXTRA_BASE = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";
  public static final String ACTION_CANCEL = ACTION_BASE + "action." + "CANCEL";
  public static final String ACTION_EXPAND = ACTION_BASE + "action." + "EXPAND";
  private static final String ACTION_LOAD = ACTION_BASE + "action." + "LOAD";
  public static final String ACTION_SAVE = ACTION_BASE + "action." + "SAVE";
  public static final String BROADCAST_CATEGORY = "android.intent.category.DEFAULT";
  public static final String BROADCAST_ERROR = ACTION_BASE + "broadcast." + "ERROR";
  public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + "broadcast." + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + "broadcast." + "PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + "broadcast." + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + "broadcast." + "PLAYLIST_SAVED";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
  private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
  /**
   * Name of the shared preferences file: ACTION_BASE with its final dot removed.
   */
  private static final String PLAYLIST_MANAGER_STATE = ACTION_BASE.substring(0, -1 + ACTION_BASE.length());
  /**
   * Static so the playlist outlives each service instance, since the IntentService is destroyed
   * whenever its queue empties.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set by ACTION_CANCEL on the main thread and never reset, so it holds for the rest of this
   * instance's life.
   */
  private volatile boolean cancelRequested;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistFile playlistLoader;
  /**
   * In-memory copy of the last status; setStatus also writes it to preferences, and the broadcasts
   * read this copy.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1592930417_497f435aa0_PlaylistManager()
  {
    super("Audioplayer_1592930417_497f435aa0_PlaylistManager");
  }
  
  /**
   * Max age 0 turns off the staleness check in loadPlaylist, so a saved file of any age is used.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592930417_497f435aa0_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, fileName);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Returns the parsed playlist or null, and records the reason in status: FRESH on success
   * (AudioService is told before returning), STALE, NOT_FOUND or ERROR_LOADING. The new loader is
   * stored in the field first, so a cancel arriving during the read can flag it.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.playlistLoader = new Playlist.PlaylistFile();
    Playlist.PlaylistFile loader = this.playlistLoader;
    Playlist playlist = null;
    if (loader != null)
    {
      try
      {
        long now = System.currentTimeMillis();
        this.playlistLoader.load(this, fileName);
        if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.hasError()))
        {
          // now was taken before load started, so the age is measured from the start of the read.
          long age = now - this.playlistLoader.lastModified;
          // A saved playlist older than the allowed age is not used
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            // Example: maxAgeMillis 86,400,000 and a file written 25 hours ago give an age of
            // 90,000,000, so the status is STALE and the result is null; a lastModified in the
            // future gives a negative age, which is also STALE.
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.playlistLoader.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.notifyPlaylistLoaded(playlist);
        }
        else if (this.playlistLoader.hasError())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // A load that was cancelled without an error changes no status and returns null.
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        return playlist;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
    }
    return playlist;
  }
  
  /**
   * Lets any component with a context query the status that setStatus persisted, and gives UNKNOWN
   * when nothing is stored; valueOf throws IllegalArgumentException if the stored name matches no
   * PlaylistStatus constant.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences(PLAYLIST_MANAGER_STATE, MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS")))
    {
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  public static String getActionPrefix()
  {
    return ACTION_BASE;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * A null playlist, or a null or empty name, reports ERROR_SAVING and writes nothing. Otherwise
   * the playlist is wrapped in a new PlaylistFile held in playlistLoader, and the result is either
   * SAVED with a saved broadcast or ERROR_SAVING with an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    this.playlistLoader = new Playlist.PlaylistFile(playlist);
    try
    {
      this.playlistLoader.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(fileName);
      return;
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }
  
  /**
   * Must run before any broadcast that carries the status, because broadcastError and the
   * not-loaded broadcast read the field.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    writeStatus("STATUS", newStatus);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoading(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = readStatus(wrapper);
    // EXPANDING counts as loading here and as saving in isSaving, so a caller testing either one
    // sees an expand in progress.
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = readStatus(wrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Sent through LocalBroadcastManager, so only receivers in this app get it; a null file name or
   * id is simply left out of the extras.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (fileName != null) {
      intent.putExtra(EXTRA_FILENAME, fileName);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void writeStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_STATE, MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes synchronously, so a readStatus call made after setStatus returns sees the
        // new value.
        editor.commit();
      }
    }
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper needs this, and Android calls onCreate before any intent reaches the
    // service.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish; otherwise a loader still reading or writing is marked
    // CANCELLED, and a queued or running expander is cancelled.
    if (this.status != PlaylistStatus.SAVING)
    {
      Playlist.PlaylistFile loader = this.playlistLoader;
      if ((loader != null) && ((loader.isReading()) || (this.playlistLoader.isWriting()))) {
        this.playlistLoader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
      }
    }
    Playlist.PlaylistExpander expander = this.playlistExpander;
    if ((expander != null) && ((expander.isQueued()) || (this.playlistExpander.isRunning()))) {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      // When the extra is absent the default max age is 86,400,000 ms, which is one day;
      // createLoadIntent always sets 0 instead.
      long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
      // Cancellation is checked three ways: the service flag, the loader's state and the
      // expander's state. Any one of them leads to CANCELLED_LOADING.
      if (!this.cancelRequested)
      {
        Playlist.PlaylistFile loader = this.playlistLoader;
        if ((loader == null) || (!loader.isCancelled()))
        {
          Playlist.PlaylistExpander expander = this.playlistExpander;
          if ((expander == null) || (!expander.isCancelled()))
          {
            if (loadedPlaylist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored as the shared current playlist before the loaded broadcast, so receivers
              // that call getCurrentPlaylist see it.
              currentPlaylist = loadedPlaylist;
              loadedIntent.putExtra(EXTRA_FILENAME, fileName);
              loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.mId);
              this.broadcastManager.sendBroadcast(loadedIntent);
              return;
            }
            // EXTRA_STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
            notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
        }
      }
      setStatus(PlaylistStatus.CANCELLED_LOADING);
      broadcastError(fileName, null);
      return;
    }
    if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      // Copied now because the error broadcasts after expansion report the source playlist's id.
      String playlistId = sourcePlaylist.mId;
      // Each resource id defaults to 0, and getStringArray throws Resources.NotFoundException for
      // an id that names no array, so callers must pass all four.
      int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      boolean saveAfterExpanding = false;
      // A save follows only when the flag is set and the name is not empty; a null name passes
      // this test and then reaches savePlaylist, which reports ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist = null;
      if (this.cancelRequested)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.mId);
        return;
      }
      else
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // Stored in the field before expanding, so onStartCommand or onDestroy can cancel it
          // while it runs.
          this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.mId, sourcePlaylist.mShape);
          if (this.playlistExpander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander expander = this.playlistExpander;
            // Genre, group and contrast settings carry over from the source playlist to the
            // expanded one.
            expander.mGenre = sourcePlaylist.mGenre;
            expander.mGenreId = sourcePlaylist.mGenreId;
            expander.mGroup = sourcePlaylist.mGroup;
            expander.mHighContrast = sourcePlaylist.mHighContrast;
            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Checked after expansion because a cancel can arrive from the main thread while expand is
      // running here.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService gets the expanded playlist, before currentPlaylist is replaced.
        AudioService.notifyPlaylistExpanded(expandedPlaylist);
        Intent expandedIntent = new Intent();
        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = expandedPlaylist;
        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.mId);
        this.broadcastManager.sendBroadcast(expandedIntent);
        // savePlaylist then moves the status from EXPANDED through SAVING to SAVED or
        // ERROR_SAVING.
        if (saveAfterExpanding)
        {
          savePlaylist(expandedPlaylist, fileName);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if (ACTION_SAVE.equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Needs a current playlist from an earlier load, expand or setCurrentPlaylist call;
      // savePlaylist either sets SAVING again or replaces it with ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent == null) {
      return super.onStartCommand(intent, flags, startId);
    }
    // Cancel is handled here on the main thread rather than queued, because onHandleIntent runs
    // requests in order and a queued cancel would wait for the current job to finish. The intent
    // still goes on to super, which queues it, but no branch in onHandleIntent matches it.
    if (ACTION_CANCEL.equals(intent.getAction()))
    {
      this.cancelRequested = true;
      Playlist.PlaylistFile loader = this.playlistLoader;
      if (loader != null) {
        loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
      }
      Playlist.PlaylistExpander expander = this.playlistExpander;
      if (expander != null) {
        expander.cancel();
      }
      // Stopping the service leads to onDestroy, while the job already running on the worker
      // thread sees the cancel flag and the cancelled workers.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
