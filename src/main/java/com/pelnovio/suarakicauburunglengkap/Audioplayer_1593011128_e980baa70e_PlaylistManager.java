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
 * IntentService that loads, expands and saves playlists one intent at a time on its worker thread.
 * Each step's status is persisted so other components can query it through the static helpers, and
 * results go out as local broadcasts.
 */
public class Audioplayer_1593011128_e980baa70e_PlaylistManager
extends IntentService
{
  /**
   * Static so the playlist outlives this service instance. It is replaced only after a successful
   * load or expand, before the matching broadcast is sent.
   */
  private static Playlist currentPlaylist;
  /**
   * Written on the main thread by onStartCommand and read on the worker thread. Once set it stays
   * true for the life of this service instance.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager localBroadcastManager;
  private volatile Playlist.PlaylistFile loader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1593011128_e980baa70e_PlaylistManager()
  {
    super("Audioplayer_1593011128_e980baa70e_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    // Sends a maximum age of 0, which turns off the age check in loadPlaylist. An intent without
    // this extra gets one day (86400000 ms) instead.
    Intent localIntent = new Intent("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1593011128_e980baa70e_PlaylistManager.class);
    localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the file is missing, unreadable, stale, failed or cancelled. Only a fresh
   * playlist is passed to AudioService.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistFile();
    Playlist.PlaylistFile localLoader = this.loader;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localStatus;
      try
      {
        // The time is taken before reading, so the age is measured from the start of the read. For
        // example, a timestamp 5000 ms before that has age 5000 and passes a one-day limit.
        long l1 = System.currentTimeMillis();
        this.loader.read(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          long l3 = l1 - this.loader.timestamp;
          // A positive maximum age rejects playlists that are too old or dated in the future
          if ((paramLong > 0L) && ((l3 < 0L) || (l3 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else if (this.loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localStatus);
    }
    return localPlaylist;
  }
  
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localStatus = PlaylistStatus.UNKNOWN;
    // The stored value must be a PlaylistStatus constant name, because valueOf throws on any other
    // string. Only storeStatus writes this key.
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localStatus;
  }
  
  /**
   * A null or empty file name skips the write and reports ERROR_SAVING. PLAYLIST_SAVED is
   * broadcast only after write returns without an IOException.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistFile(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.write(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  /**
   * Keeps the in-memory status, used in broadcast extras, in step with the persisted copy read by
   * readStatus.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    storeStatus("STATUS", paramPlaylistStatus);
  }
  
  private void storeStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so a readStatus call made right after this sees the new
        // value.
        localEditor.commit();
      }
    }
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper) {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper) {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    return localStatus == PlaylistStatus.LOADING || localStatus == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper) {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    return localStatus == PlaylistStatus.SAVING || localStatus == PlaylistStatus.EXPANDING;
  }
  
  public static String getExtraPrefix() {
    return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist) {
    currentPlaylist = paramPlaylist;
  }

  private void broadcastError(String paramString1, String paramString2) {
    Intent localIntent = new Intent();
    localIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this.localBroadcastManager.sendBroadcast(localIntent);
  }

  private void broadcastPlaylistSaved(String paramString) {
    Intent localIntent = new Intent();
    localIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", paramString);
    this.localBroadcastManager.sendBroadcast(localIntent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // The loader is left untouched while saving. Only a pending or running load is marked
    // cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str = paramIntent.getAction();
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.LOAD".equals(str))
    {
      // LOADING is recorded before the file name is checked, so readStatus reports loading even
      // for a request that is about to fail.
      setStatus(PlaylistStatus.LOADING);
      String localFileName = paramIntent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
      long l = paramIntent.getLongExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((localFileName == null) || ("".equals(localFileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(localFileName, null);
        return;
      }
      Playlist localPlaylist = loadPlaylist(localFileName, l);
      // A CANCEL handled in onStartCommand can arrive while the file is being read. It is checked
      // here so no loaded broadcast follows a cancel.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(localFileName, null);
        return;
      }
      if (localPlaylist != null)
      {
        if (localPlaylist != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Set before sending so receivers that call getCurrentPlaylist get the new playlist.
          currentPlaylist = localPlaylist;
          localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", localFileName);
          localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
          this.localBroadcastManager.sendBroadcast(localIntent);
        }
        return;
      }
      Intent localIntent = new Intent();
      localIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntent.addCategory("android.intent.category.DEFAULT");
      // Carries whatever status loadPlaylist left behind, such as STALE, NOT_FOUND or
      // ERROR_LOADING.
      localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
      localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", localFileName);
      this.localBroadcastManager.sendBroadcast(localIntent);
      return;
    }
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.EXPAND".equals(str))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expanding works from the current playlist. With none loaded, the request ends in
      // ERROR_EXPANDING with no playlist id.
      Playlist localSource = currentPlaylist;
      if (localSource != null)
      {
        // Captured before expansion so error broadcasts name the source playlist.
        String localPlaylistId = localSource.id;
        // Each of the four ids must name a string-array resource. Missing extras default to 0.
        int i = paramIntent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
        int j = paramIntent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
        int k = paramIntent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int m = paramIntent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String localFileName = paramIntent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
        // True means "do not save". A null file name with the save flag set still reaches
        // savePlaylist, which then reports ERROR_SAVING.
        boolean bool = ("".equals(localFileName)) || (!paramIntent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        Playlist localObject;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localSource.id);
          localObject = null;
          return;
        }
        else if (localSource != null)
        {
          Resources localResources = getResources();
          if (localResources != null)
          {
            // Copies the source's id, title and descriptive fields. The tracks come only from the
            // four resource arrays.
            this.expander = new Playlist.PlaylistExpander(localSource.id, localSource.title);
            if (this.expander != null)
            {
              String[] arrayOfString1 = localResources.getStringArray(i);
              String[] arrayOfString2 = localResources.getStringArray(j);
              String[] arrayOfString3 = localResources.getStringArray(k);
              String[] arrayOfString4 = localResources.getStringArray(m);
              Playlist.PlaylistExpander localExpander = this.expander;
              localExpander.creator = localSource.creator;
              localExpander.info = localSource.info;
              localExpander.annotation = localSource.annotation;
              localExpander.image = localSource.image;
              localObject = localExpander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
            }
            else
            {
              localObject = null;
            }
          }
          else
          {
            localObject = null;
          }
        }
        else
        {
          localObject = null;
        }
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localPlaylistId);
          return;
        }
        if (localObject != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(localObject);
          if (localObject != null)
          {
            Intent localIntent = new Intent();
            localIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            // Replaces the shared playlist before broadcasting, as on load.
            currentPlaylist = localObject;
            localIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", localObject.id);
            this.localBroadcastManager.sendBroadcast(localIntent);
          }
          if (!bool) {
            savePlaylist(localObject, localFileName);
            return;
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, localPlaylistId);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, null);
      return;
    }
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.SAVE".equals(str))
    {
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancelling is handled in onStartCommand
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.CANCEL".equals(str)) {}
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Handled here on the main thread rather than in the worker queue, so a running load or expand
    // is flagged at once instead of after it finishes.
    if ((paramIntent != null) && ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still queued afterwards, and onHandleIntent ignores it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
