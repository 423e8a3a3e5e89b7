/*
 * Loads, expands and saves playlists for the audio player, one request at a time on the
 * IntentService worker thread. Callers send intents and listen for local broadcasts, and each
 * outcome is reported as a LOADED, NOT_LOADED, EXPANDED, SAVED or ERROR broadcast carrying a
 * filename, playlist id or status. Load and expand replace the static loadedPlaylist, which save
 * writes out, so expand and save act on whatever was loaded or set last. Every status change is
 * stored in shared preferences, so other components can poll it through readStatus and the is*
 * helpers. A CANCEL intent is caught on the main thread in onStartCommand and flags the running
 * loader or expander.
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

public class AudioplayerPlaylistManager extends IntentService
{
  private static final String ACTION_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb.PlaylistManager.";
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String BROADCAST = ACTION_PREFIX + "broadcast.";
  private static final String ACTION_PLAYLIST_LOADED = BROADCAST + "PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST + "PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST + "PLAYLIST_EXPANDED";
  private static final String ACTION_PLAYLIST_SAVED = BROADCAST + "PLAYLIST_SAVED";
  private static final String ACTION_ERROR = BROADCAST + "ERROR";
  private static final String EXTRA_ = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.";
  private static final String EXTRA_FILENAME = EXTRA_ + "extra.FILENAME";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_ + "extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = EXTRA_ + "extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_ + "extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_ + "extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_ + "extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_ + "extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = EXTRA_ + "extra.STATUS";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_ + "extra.MAX_AGE_MILLISECS";
  /**
   * Static, so it is shared by every instance and by callers. It is set after a successful load or
   * expand and read by save and expand.
   */
  private static Playlist loadedPlaylist;
  /**
   * These fields are volatile because onStartCommand and onDestroy run on the main thread while
   * onHandleIntent uses them on the worker thread.
   */
  private volatile Playlist.PlaylistFile loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set once a CANCEL intent arrives and never reset within this class, so it affects every later
   * request handled by this instance.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Mirrors the value stored under the STATUS preference key. ERROR and NOT_LOADED broadcasts
   * report it by name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A maximum age of 0 accepts the stored playlist however old it is. Without this extra,
    // onHandleIntent would default to 86400000 ms.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    
    return intent;
  }
  
  /**
   * Opens the named playlist file and returns it only when it opened without failing and is young
   * enough; otherwise it returns null and records the reason in status. Example: with maxAge
   * 86400000 and a file stamped 90000000 ms ago, the age exceeds the limit, so status becomes
   * STALE and null is returned.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist playlist = null;
    // Stored in the field so onStartCommand and onDestroy can cancel it while open runs.
    loader = new Playlist.PlaylistFile();
    if (loader != null) {
      try
      {
        // Taken before open, so the age is measured from when loading began.
        long currentTimeMillis = System.currentTimeMillis();
        
        loader.open(this, filename);
        
        // If the loader was cancelled, the status stays as the caller set it and null is returned.
        // If it failed, the status becomes ERROR_LOADING.
        if ((!loader.isCancelled()) && (!loader.isFailed()))
        {
          // age of the stored playlist
          long fileAgeMillisecs = currentTimeMillis - loader.timestamp;
          
          // a non-positive maximum age accepts a playlist of any age
          if ((maxAgeMillisecs <= 0L) || ((fileAgeMillisecs >= 0L) && (fileAgeMillisecs <= maxAgeMillisecs)))
          {
            // With maxAge above 0 the age must lie in 0..maxAge, so a timestamp ahead of the clock
            // gives a negative age and is treated as stale.
            playlist = loader.read(this);
            
            setStatus(PlaylistStatus.FRESH);
            
            // AudioService is told before the LOAD handler broadcasts, and the handler may still
            // report the load as cancelled afterwards.
            AudioService.onPlaylistLoaded(playlist);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        // A missing file gets its own status, which the LOAD handler forwards in a NOT_LOADED
        // broadcast rather than an ERROR.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * Reads the status last stored by any instance, or UNKNOWN if none was stored. valueOf needs the
   * stored text to be a constant name, which writeStatus provides by storing name().
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb." + "PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    
    return status;
  }
  
  public static String getActionPrefix()
  {
    // Returns the same text as ACTION_PREFIX, so other classes can build action names such as
    // CANCEL.
    return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb." + "PlaylistManager.";
  }
  
  /**
   * Lets other components set the playlist that EXPAND and SAVE act on without running a LOAD.
   */
  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
  }
  
  /**
   * EXPANDING counts as both loading and saving, so isLoading and isSaving are both true during an
   * expand.
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status);
  }
  
  static boolean isSaving(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status);
  }
  
  public AudioplayerPlaylistManager() {
    // The argument names the IntentService worker thread.
    super("Audioplayer_1593095954_25bbbe9cfb_PlaylistManager");
  }
  
  /**
   * Writes the playlist and broadcasts SAVED with the filename. A null playlist, a null or empty
   * filename, or an IOException ends in ERROR_SAVING and an ERROR broadcast carrying the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Reassigns the shared loader field, so a CANCEL that arrives during the write marks this
      // writer as cancelled.
      loader = new Playlist.PlaylistFile(playlist);
      try {
        loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(filename);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendError(filename, null);
  }
  
  /**
   * Each change is written to preferences at once, so other components can read it before any
   * broadcast that follows.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    writeStatus("STATUS", status);
  }
  
  private void sendPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(ACTION_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }
  
  private void writeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb." + "PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, which is acceptable on the worker thread and keeps the
        // stored status in step with the field.
        editor.commit();
      }
    }
  }
  
  /**
   * Reports the current status by name, together with whichever of filename and playlist id is
   * non-null. Receivers tell failure kinds apart by EXTRA_STATUS.
   */
  private void sendError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(ACTION_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    // Every send path uses broadcastManager, so it must exist before any intent is handled.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // The loader is not cancelled while status is SAVING, so a write already in progress is left
    // to finish.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning())))
    {
      loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
    }
    
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // onHandleIntent runs on the worker thread and handles queued intents one at a time in arrival
    // order.
    if (intent != null) {
      String action = intent.getAction();
      
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is stored before the filename is checked, so isLoading is briefly true even for
        // a request that fails at once.
        setStatus(PlaylistStatus.LOADING);
        
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // An intent without this extra accepts playlists up to 86400000 ms old, while
        // createLoadIntent always passes 0, which accepts any age.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendError(filename, null);
          return;
        }
        
        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        
        // Cancellation takes precedence over the result. Even a playlist already read and passed
        // to AudioService is reported as CANCELLED_LOADING, and loadedPlaylist keeps its old
        // value.
        if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendError(filename, null);
          return;
        }
        
        // NOT_LOADED carries the status that loadPlaylist left, such as STALE or NOT_FOUND, so
        // receivers can tell why the load failed.
        if (playlist == null) {
          Intent receiverIntent = new Intent();
          receiverIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
          receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
          receiverIntent.putExtra(EXTRA_STATUS, status.name());
          receiverIntent.putExtra(EXTRA_FILENAME, filename);
          
          broadcastManager.sendBroadcast(receiverIntent);
        } else {
          Intent receiverIntent = new Intent();
          receiverIntent.setAction(ACTION_PLAYLIST_LOADED);
          receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Set before the broadcast, so receivers can fetch the playlist through
          // getLoadedPlaylist.
          loadedPlaylist = playlist;
          receiverIntent.putExtra(EXTRA_FILENAME, filename);
          receiverIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          
          broadcastManager.sendBroadcast(receiverIntent);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        
        Playlist previousPlaylist = loadedPlaylist;
        String previousPlaylistId;
        boolean saveAfterExpand;
        // With no playlist loaded there is nothing to expand, so an ERROR is sent with neither
        // filename nor id.
        if (previousPlaylist != null) {
          previousPlaylistId = previousPlaylist.id;
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, null);
          return;
        }
        
        // All four resource ids must be supplied. The default 0 is not a valid resource id, and
        // getStringArray throws Resources.NotFoundException for it.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        
        // Saving needs the flag, and an empty filename turns it off. A null filename passes this
        // check and later ends in ERROR_SAVING inside savePlaylist.
        if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
          saveAfterExpand = true;
        } else {
          saveAfterExpand = false;
        }
        
        Playlist playlist = null;
        
        // A CANCEL that has already arrived stops the expand before any resources are read.
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendError(null, previousPlaylist.id);
          return;
        }
        Resources resources = getResources();
        
        if (resources != null)
        {
          // The expanded playlist keeps the loaded playlist's id and name, and the lines below
          // copy its category, source, format and artwork.
          expander = new Playlist.PlaylistExpander(previousPlaylist.id, previousPlaylist.name);
          
          String[] filenames = resources.getStringArray(filesResId);
          String[] titles = resources.getStringArray(titlesResId);
          String[] descriptions = resources.getStringArray(descriptionsResId);
          String[] trackTypes = resources.getStringArray(trackTypesResId);
          
          expander.category = previousPlaylist.category;
          expander.source = previousPlaylist.source;
          expander.format = previousPlaylist.format;
          expander.artwork = previousPlaylist.artwork;
          
          playlist = expander.expand(filenames, titles, descriptions, trackTypes).getResult();
        }
        
        // Checked after expand returns, so a cancel during expansion discards any result.
        if ((expander != null) && (expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendError(null, previousPlaylistId);
          return;
        }
        
        if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          
          // AudioService receives the expanded playlist. loadedPlaylist is replaced only
          // afterwards.
          AudioService.onPlaylistExpanded(playlist);
          Intent receiverIntent = new Intent();
          receiverIntent.setAction(ACTION_PLAYLIST_EXPANDED);
          receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
          loadedPlaylist = playlist;
          receiverIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          
          broadcastManager.sendBroadcast(receiverIntent);
          // Saving starts only after the EXPANDED broadcast, so receivers get EXPANDED before
          // SAVED or the save's ERROR.
          if (saveAfterExpand) {
            savePlaylist(playlist, filename);
          }
          
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, previousPlaylistId);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // SAVING is set here and again inside savePlaylist. A null loadedPlaylist still ends in
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        
        savePlaylist(loadedPlaylist, filename);
      }
      else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb.PlaylistManager.action.CANCEL".equals(action))
      {
        // cancel requests are handled in onStartCommand
      }
    }
  }
  
  /**
   * Runs on the main thread before the intent is queued, so a CANCEL takes effect while a worker
   * request is still running. The super call still queues the CANCEL intent, which onHandleIntent
   * then ignores.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        
        if (loader != null) {
          // Sets the loader state directly, and loadPlaylist and the LOAD handler check
          // isCancelled after open returns.
          loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Stopping the service leads to onDestroy, which also cancels any pending or running
        // loader or expander.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
