/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a stored playlist and may
 * reject it as stale, EXPAND builds a fuller playlist from string-array resources, and SAVE writes
 * the current playlist to a file. Each step records a PlaylistStatus both in a field and in shared
 * preferences, so the static query methods can read it without a service instance. Each outcome
 * goes out as a local broadcast carrying the filename, playlist id or status. The loaded or
 * expanded playlist is kept in a static field that later EXPAND and SAVE intents work on, so a
 * LOAD or setCurrentPlaylist must come first. A CANCEL intent is caught in onStartCommand on the
 * main thread and flags the running loader or expander.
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

public class Audioplayer_1593012082_431a31de34_PlaylistManager extends IntentService
{
  /**
   * Loader or writer for the current request, replaced on every load and save; volatile because
   * onStartCommand and onDestroy read it from the main thread.
   */
  private volatile Playlist.PlaylistFile store;
  /**
   * Last status set; it mirrors the STATUS preference and supplies the STATUS extra of error
   * broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a CANCEL intent; nothing in this class clears it, so it stays set for the rest of this
   * service instance.
   */
  private volatile boolean cancelled;
  /**
   * Static, so it is shared by every instance and outlives the service between intents.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1593012082_431a31de34_PlaylistManager() {
    super("Audioplayer_1593012082_431a31de34_PlaylistManager");
  }

  static Intent createLoadIntent(Context context, String playlistFilename)
  {
    Intent intent = new Intent("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.action.LOAD", null, context, Audioplayer_1593012082_431a31de34_PlaylistManager.class);
    intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", playlistFilename);
    // A max age of 0 turns off the staleness check, because loadPlaylist applies a limit only when
    // it is above zero.
    intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Reads the header first so a stale or unreadable file is rejected before the body is read; it
   * returns null on every outcome except FRESH and sets the matching status on every path but
   * cancel.
   */
  private Playlist loadPlaylist(String playlistFilename, long maxAgeInMilliSeconds)
  {
    Playlist playlist = null;
    this.store = new Playlist.PlaylistFile();
    try {
      // The time is taken before reading, so the header timestamp is compared with the moment the
      // load began.
      long currentTime = System.currentTimeMillis();
      this.store.readHeader(this, playlistFilename);
      if ((this.store.isCancelled()) || (this.store.hasFailed())) {
        // A failure sets ERROR_LOADING. A cancel sets no status; the caller reports it.
        if (this.store.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      // A negative age means a timestamp in the future and also counts as stale. Example: with a
      // limit of 86400000 and a header written 90000000 ms ago, the age exceeds the limit, so
      // STALE is set and null returned.
      long age = currentTime - this.store.timestamp;
      if ((maxAgeInMilliSeconds > 0L) && (
        (age < 0L) || (age > maxAgeInMilliSeconds)))
      {
        setStatus(PlaylistStatus.STALE);
        return null;
      }

      playlist = this.store.readPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      // AudioService is told before onHandleIntent sends PLAYLIST_LOADED.
      AudioService.onPlaylistLoaded(playlist);
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * Reads the persisted value rather than the field, so it works from any ContextWrapper; it gives
   * UNKNOWN when nothing is stored, and putStatus stores status.name(), which valueOf maps back.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager", MODE_PRIVATE);

    if ((preferences != null) && (preferences.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  public static String getPrefix()
  {
    return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an ERROR
   * broadcast without a playlist id.
   */
  private void savePlaylist(Playlist playlist, String playlistFilename) {
    if ((playlist == null) || (playlistFilename == null) || ("".equals(playlistFilename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistFilename, null);

      return;
    }

    setStatus(PlaylistStatus.SAVING);
    // A new PlaylistFile built from the playlist replaces any loader left in store; with status
    // SAVING, onDestroy does not mark it cancelled.
    this.store = new Playlist.PlaylistFile(playlist);
    try {
      this.store.write(this, playlistFilename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(playlistFilename);
      // Returning here keeps the failure steps below from running after a successful write.
      return;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(playlistFilename, null);
  }

  /**
   * Callers set the status before any broadcast, because broadcastError copies this.status into
   * its STATUS extra.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    putStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String playlistFilename)
  {
    Intent intent = new Intent();
    intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", playlistFilename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void putStatus(String statusKey, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager", MODE_PRIVATE);

    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(statusKey, status.name());
        // commit writes synchronously, so a readStatus call straight after sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * The filename and playlist id extras are added only when non-null, so receivers must check for
   * them.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());

    if (filename != null) {
      errorIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    this.broadcastManager.sendBroadcast(errorIntent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A pending or running store is marked cancelled unless a save is under way, so a write is
    // never flagged cancelled here.
    if ((this.status != PlaylistStatus.SAVING) && (this.store != null) && ((this.store.isPending()) || (this.store.isRunning())))
    {
      this.store.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && (
      (this.expander.isPending()) || (this.expander.isRunning()))) {
        this.expander.cancel();
      }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent workIntent)
  {
    if (workIntent == null) {
      return;
    }
    String action = workIntent.getAction();
    if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load,
      // including the empty-name check.
      setStatus(PlaylistStatus.LOADING);
      String playlistFilename = workIntent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
      // Intents without the extra default to 86400000 ms; createLoadIntent passes 0, which
      // disables the check.
      long maxAgeInMilliSeconds = workIntent.getLongExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

      if ((playlistFilename == null) || ("".equals(playlistFilename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);

        broadcastError(playlistFilename, null);

        return;
      }

      Playlist playlist = loadPlaylist(playlistFilename, maxAgeInMilliSeconds);
      // Cancellation is tested before the null result, so a cancelled load reports
      // CANCELLED_LOADING through ERROR even though loadPlaylist also returned null.
      if ((this.cancelled) || (
        (this.store != null) && (this.store.isCancelled())) || (
        (this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);

        broadcastError(playlistFilename, null);

        return;
      }if (playlist == null) {
        // The STATUS extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());

        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", playlistFilename);

        this.broadcastManager.sendBroadcast(intent);
      }
      else {
        if (playlist != null) {
          Intent intent = new Intent();
          intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.broadcast.PLAYLIST_LOADED");
          intent.addCategory(Intent.CATEGORY_DEFAULT);

          // currentPlaylist is set before the broadcast, so receivers that call getCurrentPlaylist
          // get the new playlist.
          currentPlaylist = playlist;
          intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME", playlistFilename);
          intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

          this.broadcastManager.sendBroadcast(intent);
        }
      }
    }
    else if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on whatever LOAD or setCurrentPlaylist stored; with none it fails with
      // ERROR_EXPANDING and an ERROR broadcast carrying only STATUS.
      Playlist playlist = currentPlaylist;
      if (playlist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.id;
      // Each of the four resource ids defaults to 0 when its extra is missing, so the sender must
      // supply all of them.
      int filesResId = workIntent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);

      int titlesResId = workIntent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);

      int descriptionsResId = workIntent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

      int trackTypesResId = workIntent.getIntExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

      String filename = workIntent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME");
      // An empty filename turns off saving whatever the flag says; a null filename does not, and
      // savePlaylist then fails with ERROR_SAVING.
      boolean saveAfterExpanding = ("".equals(filename)) ? false : workIntent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

      Playlist expandedItems = null;
      // A cancel that arrived before expansion stops here, before any expander is built.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      }
      else if (playlist != null) {
        Resources resources = getResources();
        if (resources != null) {
          // The expander goes into the field before expand runs, so onStartCommand can cancel it
          // mid-run.
          this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

          if (this.expander != null) {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descs = resources.getStringArray(descriptionsResId);

            String[] trackTypes = resources.getStringArray(trackTypesResId);

            // Folder, album, author and artwork are copied from the source playlist; only id and
            // title go through the constructor.
            this.expander.folder = playlist.folder;
            this.expander.album = playlist.album;
            this.expander.author = playlist.author;
            this.expander.artwork = playlist.artwork;

            expandedItems = this.expander.expand(files, titles, descs, trackTypes).toPlaylist();
          }
        }
      }
      // Cancellation is tested before the null result, so a cancelled expansion reports
      // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
      if ((this.expander != null) && (this.expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);

        return;
      }
      if (expandedItems == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);

        return;
      }
      setStatus(PlaylistStatus.EXPANDED);

      // AudioService receives the expanded result, which becomes currentPlaylist below.
      AudioService.onPlaylistExpanded(expandedItems);

      if (expandedItems != null) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = expandedItems;

        intent.putExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", expandedItems.id);

        this.broadcastManager.sendBroadcast(intent);
      }

      // Saving runs after PLAYLIST_EXPANDED is sent, so the SAVING and then SAVED or ERROR_SAVING
      // status replaces EXPANDED.
      if (saveAfterExpanding)
        savePlaylist(expandedItems, filename);
    }
    else {
      if ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // Saves currentPlaylist; if nothing is stored there, savePlaylist fails with ERROR_SAVING.
        savePlaylist(currentPlaylist, workIntent.getStringExtra("com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME"));
      }
      else if (!"com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.action.CANCEL".equals(action));
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread while onHandleIntent may be busy on the worker
    // thread, so CANCEL acts here instead of waiting its turn in the queue.
    if ((intent != null) && ("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593012082_431a31de34.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;

      if (this.store != null) {
        this.store.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      // stopSelf leads to onDestroy, which repeats the cancel; super still queues the CANCEL
      // intent, and onHandleIntent does nothing for it.
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
