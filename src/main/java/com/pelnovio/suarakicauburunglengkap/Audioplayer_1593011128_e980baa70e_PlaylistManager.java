/*
 * Runs playlist jobs as an IntentService: it loads a playlist file, expands the current playlist
 * with tracks from string-array resources, and saves a playlist back to a file. onHandleIntent
 * handles requests one at a time on the worker thread. onStartCommand sees a CANCEL request on the
 * main thread and flags the loader and expander the worker is using, which is why those fields are
 * volatile. Each phase goes through setStatus into both a field and SharedPreferences, so the
 * static helpers can report progress without a service instance. Results go out as local
 * broadcasts, and a loaded or expanded playlist is kept in a static field that getCurrentPlaylist
 * returns.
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

public class Audioplayer_1593011128_e980baa70e_PlaylistManager
extends IntentService
{
  /**
   * Last loaded or expanded playlist; static, so it outlives each service instance and is what the
   * SAVE action writes.
   */
  private static Playlist currentPlaylist;
  /**
   * Set only by a CANCEL request in onStartCommand and never reset, so it stays true for the rest
   * of this service instance.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Current file reader or writer; replaced on each load or save, and read from the main thread to
   * cancel it.
   */
  private volatile Playlist.PlaylistFile loader;
  /**
   * In-memory copy of the last status passed to setStatus; it supplies the STATUS extra of
   * broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1593011128_e980baa70e_PlaylistManager()
  {
    super("Audioplayer_1593011128_e980baa70e_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.LOAD", null, context, Audioplayer_1593011128_e980baa70e_PlaylistManager.class);
    intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
    // A maximum age of 0 turns off the age check in loadPlaylist, so a stored playlist of any age
    // is accepted.
    intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns the playlist, or null when it is stale, missing, failed or cancelled; on success
   * AudioService is told before the caller broadcasts.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    this.loader = new Playlist.PlaylistFile();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus newStatus;
      try
      {
        // The clock is read before the file, so the age is measured from when the load began and a
        // slow read does not add to it.
        long currentTimeMillis = System.currentTimeMillis();
        this.loader.read(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          // Example: a timestamp 90,000,000 ms old with a one-day limit of 86,400,000 is over the
          // limit, so the result is STALE and null; a timestamp in the future gives a negative
          // age, also STALE.
          long fileAgeMillisecs = currentTimeMillis - this.loader.timestamp;
          // A positive maximum age rejects playlists that are too old or dated in the future
          if ((maxAgeMillisecs > 0L) && ((fileAgeMillisecs < 0L) || (fileAgeMillisecs > maxAgeMillisecs)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (this.loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // Reached with null on failure or cancel; a read that was cancelled but did not fail sets
        // no status here, and onHandleIntent reports it as cancelled.
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // A missing file gets its own NOT_FOUND status, separate from other read errors.
        newStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        newStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(newStatus);
    }
    return playlist;
  }
  
  /**
   * Reads the same preferences file that storeStatus writes, so any component can call it; the
   * result is UNKNOWN when no status has been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  /**
   * A null playlist, or a null or empty filename, skips the write and goes straight to
   * ERROR_SAVING with an error broadcast; a write that throws ends the same way.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Kept in the loader field so CANCEL and onDestroy can see it, though onDestroy leaves it
      // alone while the status is SAVING.
      this.loader = new Playlist.PlaylistFile(playlist);
      try
      {
        this.loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Updates the in-memory and persisted copies together; the static helpers see only the persisted
   * one.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    storeStatus("STATUS", newStatus);
  }
  
  private void storeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so readStatus sees the new value as soon as setStatus
        // returns.
        editor.commit();
      }
    }
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  /**
   * Each of these checks re-reads the preferences on every call.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }
  
  public static String getActionPrefix() {
    return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * The filename and playlist id are added only when non-null, so receivers can test whether each
   * extra is present.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    // broadcastManager is assigned in onCreate, which the service lifecycle runs before any
    // onHandleIntent call.
    this.broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A loader that is still pending or running is marked cancelled unless a save is under way;
    // the expander is cancelled in the same case, with no such exception.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time in arrival order, and dispatches on the
   * action.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is stored first, so isLoadingOrExpanding reports true for the whole read.
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
      // The default of 86,400,000 ms is 24 hours and applies only to intents without this extra.
      long maxAgeMillisecs = intent.getLongExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
      // Checked after loading, so a CANCEL that arrived during the read overrides any result, even
      // a non-null playlist; an expander left from an earlier EXPAND counts too, because these
      // fields are not reset between intents.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist != null)
      {
        Intent receiverIntent = new Intent();
        receiverIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.PLAYLIST_LOADED");
        receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Published before the broadcast, so receivers that call getCurrentPlaylist already see
        // the new playlist.
        currentPlaylist = playlist;
        receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
        receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        this.broadcastManager.sendBroadcast(receiverIntent);
        return;
      }
      // A null result without a cancel means stale, missing or failed, and the STATUS extra tells
      // receivers which.
      Intent receiverIntent = new Intent();
      receiverIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
      receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
      receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
      this.broadcastManager.sendBroadcast(receiverIntent);
      return;
    }
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion builds a new playlist from the current one and keeps its id, title and metadata;
      // without a current playlist the request fails at once with ERROR_EXPANDING.
      Playlist previousPlaylist = currentPlaylist;
      if (previousPlaylist != null)
      {
        String previousPlaylistId = previousPlaylist.id;
        // Each id defaults to 0, so all four extras must name string-array resources for
        // getStringArray to succeed.
        int filesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
        // Example: filename "list" with the flag true saves; an empty filename or a missing flag
        // skips the save; a null filename with the flag true does not skip, and savePlaylist then
        // reports ERROR_SAVING.
        boolean skipSave = ("".equals(filename)) || (!intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        Playlist playlist;
        // A cancel that came before the work started reports CANCELLED_EXPANDING with the old
        // playlist id.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, previousPlaylist.id);
          playlist = null;
          return;
        }
        else if (previousPlaylist != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            this.expander = new Playlist.PlaylistExpander(previousPlaylist.id, previousPlaylist.title);
            if (this.expander != null)
            {
              String[] filenames = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              // The metadata is copied onto the expander before build, so the built playlist
              // carries it.
              this.expander.creator = previousPlaylist.creator;
              this.expander.info = previousPlaylist.info;
              this.expander.annotation = previousPlaylist.annotation;
              this.expander.image = previousPlaylist.image;
              playlist = this.expander.addTracks(filenames, titles, descriptions, trackTypes).build();
            }
            else
            {
              playlist = null;
            }
          }
          else
          {
            playlist = null;
          }
        }
        else
        {
          playlist = null;
        }
        // A CANCEL that reached the expander while it was building overrides its result.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, previousPlaylistId);
          return;
        }
        if (playlist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is told before currentPlaylist is replaced and the broadcast is sent.
          AudioService.onPlaylistExpanded(playlist);
          Intent receiverIntent = new Intent();
          receiverIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = playlist;
          receiverIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(receiverIntent);
          // The save runs on this same worker thread after the EXPANDED broadcast, so the final
          // status becomes SAVED or ERROR_SAVING.
          if (!skipSave) {
            savePlaylist(playlist, filename);
            return;
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, previousPlaylistId);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, null);
      return;
    }
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.SAVE".equals(action))
    {
      // SAVE writes whatever currentPlaylist holds; when it is null, savePlaylist reports
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancelling is handled in onStartCommand
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.CANCEL".equals(action)) {}
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread when the request arrives, unlike onHandleIntent, so a CANCEL
    // can reach a job the worker is still running.
    if ((intent != null) && ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011128_e980baa70e.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      // stopSelf leads to onDestroy, which again cancels any pending or running loader or
      // expander.
      stopSelf();
    }
    // Calling super still queues the intent, so CANCEL also reaches onHandleIntent, where it does
    // nothing.
    return super.onStartCommand(intent, flags, startId);
  }
}
