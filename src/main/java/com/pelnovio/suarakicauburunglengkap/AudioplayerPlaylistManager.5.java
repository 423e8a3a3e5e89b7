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
 * IntentService runs LOAD, EXPAND and SAVE one at a time on a worker thread. CANCEL is acted on in
 * onStartCommand so that it can reach a job that is already running.
 */
public class AudioplayerPlaylistManager extends IntentService
{
  /**
   * Must stay equal to the prefix built in getActionPrefix and to the CANCEL action string, or
   * receivers and cancel requests stop matching.
   */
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
  private static Playlist loadedPlaylist;
  private volatile Playlist.PlaylistFile loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(ACTION_LOAD, null, paramContext, AudioplayerPlaylistManager.class);
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    // A maximum age of 0 makes loadPlaylist accept a stored playlist of any age. Without this
    // extra, onHandleIntent falls back to 86400000 ms (24 hours).
    localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    
    return localIntent;
  }
  
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist = null;
    loader = new Playlist.PlaylistFile();
    if (loader != null) {
      try
      {
        // The clock is read before the file is opened. A timestamp written after this moment gives
        // a negative age, and that is rejected unless the maximum age is non-positive.
        long l1 = System.currentTimeMillis();
        
        loader.open(this, paramString);
        
        // If the loader was cancelled, the status stays as the caller set it and null is returned.
        // If it failed, the status becomes ERROR_LOADING.
        if ((!loader.isCancelled()) && (!loader.isFailed()))
        {
          // age of the stored playlist
          long l2 = l1 - loader.timestamp;
          
          // a non-positive maximum age accepts a playlist of any age
          if ((paramLong <= 0L) || ((l2 >= 0L) && (l2 <= paramLong)))
          {
            localPlaylist = loader.read(this);
            
            setStatus(PlaylistStatus.FRESH);
            
            AudioService.onPlaylistLoaded(localPlaylist);
          }
          else
          {
            // For example, a playlist stored 25 hours ago against the 24 hour default ends here,
            // and the method returns null.
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return localPlaylist;
  }
  
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    
    // The preference file name and the "STATUS" key must match writeStatus. Status is kept in
    // preferences so that callers outside the service can query it.
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb." + "PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
      // constant.
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    
    return localPlaylistStatus;
  }
  
  public static String getActionPrefix()
  {
    return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb." + "PlaylistManager.";
  }
  
  /**
   * The loaded playlist is static, so it is shared by every instance of this service and outlives
   * each one.
   */
  static void setLoadedPlaylist(Playlist paramPlaylist)
  {
    loadedPlaylist = paramPlaylist;
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper) {
    return PlaylistStatus.EXPANDING == readStatus(paramContextWrapper);
  }
  
  static boolean isLoading(ContextWrapper paramContextWrapper) {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    // EXPANDING counts as loading as well.
    return (PlaylistStatus.LOADING == localPlaylistStatus) || (PlaylistStatus.EXPANDING == localPlaylistStatus);
  }
  
  static boolean isSaving(ContextWrapper paramContextWrapper) {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    // EXPANDING counts as saving because an expand can end with a save.
    return (PlaylistStatus.SAVING == localPlaylistStatus) || (PlaylistStatus.EXPANDING == localPlaylistStatus);
  }
  
  public AudioplayerPlaylistManager() {
    // This name is given to the worker thread.
    super("Audioplayer_1593095954_25bbbe9cfb_PlaylistManager");
  }
  
  private void savePlaylist(Playlist paramPlaylist, String paramString) {
    // A null playlist or a null or empty filename reports ERROR_SAVING and an error broadcast. So
    // does an IOException.
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistFile(paramPlaylist);
      if (loader == null) {
        return;
      }
      try {
        loader.write(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendError(paramString, null);
  }
  
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status = paramPlaylistStatus;
    // Status is kept in the field for outgoing broadcasts and is also committed synchronously so
    // that readStatus can see it.
    writeStatus("STATUS", status);
  }
  
  private void sendPlaylistSaved(String paramString) {
    Intent localIntent = new Intent();
    localIntent.setAction(ACTION_PLAYLIST_SAVED);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    broadcastManager.sendBroadcast(localIntent);
  }
  
  private void writeStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb." + "PlaylistManager", 0);
    if (localSharedPreferences != null) {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null) {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * The filename and playlist id are optional extras. The current status name is always attached.
   */
  private void sendError(String paramString1, String paramString2) {
    Intent localIntent = new Intent();
    localIntent.setAction(ACTION_ERROR);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_STATUS, status.name());
    if (paramString1 != null) {
      localIntent.putExtra(EXTRA_FILENAME, paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra(EXTRA_PLAYLIST_ID, paramString2);
    }
    broadcastManager.sendBroadcast(localIntent);
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader that is saving is not cancelled, so a write in progress is left to finish.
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
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null) {
      String str1 = paramIntent.getAction();
      
      if (ACTION_LOAD.equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        
        String str2 = paramIntent.getStringExtra(EXTRA_FILENAME);
        long l = paramIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        
        if ((str2 == null) || ("".equals(str2)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendError(str2, null);
          return;
        }
        
        Playlist localPlaylist1 = loadPlaylist(str2, l);
        
        // A CANCEL that arrives during the load wins. CANCELLED_LOADING is reported even if a
        // playlist was read.
        if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendError(str2, null);return;
        }
        
        if (localPlaylist1 == null) {
          Intent localIntent = new Intent();
          localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
          localIntent.addCategory("android.intent.category.DEFAULT");
          // The status tells receivers why nothing loaded, for example STALE, NOT_FOUND or
          // ERROR_LOADING.
          localIntent.putExtra(EXTRA_STATUS, status.name());
          localIntent.putExtra(EXTRA_FILENAME, str2);
          
          broadcastManager.sendBroadcast(localIntent);
        } else if (localPlaylist1 != null) {
          Intent localIntent2 = new Intent();
          localIntent2.setAction(ACTION_PLAYLIST_LOADED);
          localIntent2.addCategory("android.intent.category.DEFAULT");
          // loadedPlaylist is only replaced when the load succeeds.
          loadedPlaylist = localPlaylist1;
          localIntent2.putExtra(EXTRA_FILENAME, str2);
          localIntent2.putExtra(EXTRA_PLAYLIST_ID, localPlaylist1.id);
          
          broadcastManager.sendBroadcast(localIntent2);
        }
      }
      else if (ACTION_EXPAND.equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        
        Playlist localPlaylist2 = loadedPlaylist;
        String str3; boolean bool; if (localPlaylist2 != null) {
          str3 = localPlaylist2.id;
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, null);
          return;
        }
        
        // All four resource ids are needed. 0 is never a valid resource id, and getStringArray
        // would throw Resources.NotFoundException for it.
        int i = paramIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int j = paramIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int k = paramIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int m = paramIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String str4 = paramIntent.getStringExtra(EXTRA_FILENAME);
        
        // A null filename still enables saving here, and savePlaylist then reports ERROR_SAVING.
        if ((!"".equals(str4)) && (paramIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
          bool = true;
        } else {
          bool = false;
        }
        
        Playlist localPlaylist3 = null;
        
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendError(null, localPlaylist2.id);return;
        }
        else if (localPlaylist2 != null) {
          Resources localResources = getResources();
          
          if (localResources != null)
          {
            expander = new Playlist.PlaylistExpander(localPlaylist2.id, localPlaylist2.name);
            
            if (expander != null) {
              String[] arrayOfString1 = localResources.getStringArray(i);
              String[] arrayOfString2 = localResources.getStringArray(j);
              String[] arrayOfString3 = localResources.getStringArray(k);
              String[] arrayOfString4 = localResources.getStringArray(m);
              
              // The expander constructor takes only the id and name, so the remaining metadata is
              // copied across by hand.
              expander.category = localPlaylist2.category;
              expander.source = localPlaylist2.source;
              expander.format = localPlaylist2.format;
              expander.artwork = localPlaylist2.artwork;
              
              // Expansion runs synchronously on the worker thread, so cancel can only reach it
              // through onStartCommand or onDestroy.
              localPlaylist3 = expander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).getResult();
            }
          }
        }
        
        if ((expander != null) && (expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendError(null, str3);return;
        }
        
        if (localPlaylist3 != null) {
          setStatus(PlaylistStatus.EXPANDED);
          
          // AudioService receives the expanded playlist. loadedPlaylist is replaced only
          // afterwards.
          AudioService.onPlaylistExpanded(localPlaylist3);
          if (localPlaylist3 != null) {
            Intent localIntent3 = new Intent();
            localIntent3.setAction(ACTION_PLAYLIST_EXPANDED);
            localIntent3.addCategory("android.intent.category.DEFAULT");
            loadedPlaylist = localPlaylist3;
            localIntent3.putExtra(EXTRA_PLAYLIST_ID, localPlaylist3.id);
            
            broadcastManager.sendBroadcast(localIntent3);
          }
          if (bool) {
            // The save comes after the EXPANDED broadcast, so the status then moves on to SAVING
            // and then SAVED or ERROR_SAVING.
            savePlaylist(localPlaylist3, str4);
          }
          
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, str3);
        }
      }
      else if (ACTION_SAVE.equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        String str5 = paramIntent.getStringExtra(EXTRA_FILENAME);
        
        // A null loadedPlaylist ends in ERROR_SAVING.
        savePlaylist(loadedPlaylist, str5);
      }
      else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb.PlaylistManager.action.CANCEL".equals(str1))
      {
        // cancel requests are handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if (paramIntent != null) {
      String str = paramIntent.getAction();
      // This runs on the main thread before the intent is queued. The cancelled flag is never
      // reset, so jobs queued later on this instance also report cancellation.
      if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593095954_25bbbe9cfb.PlaylistManager.action.CANCEL".equals(str)) {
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
    // The CANCEL intent is still queued by super, and onHandleIntent does nothing for it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
