/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step goes through setStatus, which keeps
 * the status in a volatile field and commits it to private shared preferences, so readStatus and
 * the is... helpers can check progress from other components. The latest loaded or expanded
 * playlist is kept in a static field shared with callers, and SAVE and EXPAND both work from it.
 * Cancel intents are acted on in onStartCommand on the main thread, ahead of the queue, by
 * flagging the running loader or expander.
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

/*
 * Handle playlist loading, expanding and saving activities
 */
public class Audioplayer_1593018064_df30dba238_PlaylistManager extends IntentService {
	/*
	 * Prefix shared by the action and broadcast names
	 */
	private static final String ACTION_PREFIX 
		= "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018064_df30dba238.PlaylistManager.";

	/**
	 * onHandleIntent carries out LOAD, SAVE and EXPAND; CANCEL does its work only in
	 * onStartCommand.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	/**
	 * Extra keys are built from their own literal prefix, not ACTION_PREFIX, so getActionPrefix
	 * does not cover them.
	 */
	public static final String EXTRA_FILE_NAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * Only LOAD reads this; zero or a negative value turns the age check off, and a missing extra
	 * means one day (24 * 60 * 60 * 1000 = 86,400,000 ms).
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Local broadcasts sent back to the app; ERROR and PLAYLIST_NOT_LOADED carry the status name
	 * in EXTRA_STATUS.
	 */
	public static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistFile loader;		// Playlist file loader
	private volatile Playlist.PlaylistExpander expander;	// Playlist file expander
	/**
	 * Set by a CANCEL intent; nothing in this class clears it again.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a service instance; successful LOAD and EXPAND replace it, and SAVE
	 * writes it out.
	 */
	private static Playlist loadedPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Creates the IntentService; its worker thread is named after this class.
	 */
	public Audioplayer_1593018064_df30dba238_PlaylistManager() {
		super("Audioplayer_1593018064_df30dba238_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/*
	 * Get playlist manager's Android shared preference
	 * and read its playlist status
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		// Name and key must match what saveStatus writes.
		final String NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018064_df30dba238.PlaylistManager";
		final String KEY = "STATUS";
		final PlaylistStatus DEFAULT_STATUS = PlaylistStatus.UNKNOWN;

		PlaylistStatus retrievedStatus = DEFAULT_STATUS;
		
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(NAME, MODE_PRIVATE);
		if (prefs != null) {
			// A stored name that is not a PlaylistStatus constant makes Enum.valueOf throw
			// IllegalArgumentException.
			if (prefs.contains(KEY))
				retrievedStatus = Enum.valueOf(PlaylistStatus.class, prefs.getString(KEY, DEFAULT_STATUS.name()));
		}
		
		return retrievedStatus;
	}
	
	/**
	 * Reads the persisted status rather than the field, so any component with a ContextWrapper can
	 * ask.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
			result = true;
		
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
			result = true;
		
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playList)
	{
		loadedPlaylist = playList;
	}
	
	/*
	 * Create intent to load playlist file and
	 * return the intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness check, so a load started from this intent never
		// ends as STALE.
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1593018064_df30dba238_PlaylistManager.class);
		result.putExtra(EXTRA_FILE_NAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return result;
	}
	
	/*
	 * Load a saved playlist
	 * If the playlist is too old or an exception occurs,
	 * return null
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist result = null;
		
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				// Time is taken before loading, so the age is measured from when the load started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				
				// A cancelled load returns null and leaves status as LOADING; a failed one sets
				// ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {	// loading did not complete
					if (loader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
					long ageAfterLoaded = now - loader.timestamp;
					
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// the age exceeds maxAge and gives STALE; a timestamp ahead of now gives a
					// negative age, also STALE unless maxAge is 0 or less.
					if (maxAge <= 0 || (ageAfterLoaded >= 0 && ageAfterLoaded <= maxAge)) {
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(result);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch(FileNotFoundException fnfe ) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ioex) {
				ioex.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/*
	 * Save a playlist to file
	 */
	private void savePlaylist(Playlist playList, String filename)
	{
		// A null playlist (nothing loaded or expanded yet) or an empty or null filename ends as
		// ERROR_SAVING, with an error broadcast that includes the filename only when it is
		// non-null.
		if (playList == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Storing the file object in loader lets onDestroy and a CANCEL find the save in progress.
		loader = new Playlist.PlaylistFile(playList);
		
		try {
			// The save runs synchronously on the calling thread.
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch(IOException ioex) {
			ioex.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left alone so a running save completes; a running
		// load is marked cancelled.
		if (status != PlaylistStatus.SAVING)	// don't allow saving to abort
			if (loader != null)
				if (loader.isLoading() || loader.isSaving())
					loader.state = Playlist.PlaylistFile.State.CANCELLED;
		
		if (expander != null)
			if (expander.isStarted() || expander.isExpanding())
				expander.cancel();
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so even an immediate
				// failure moves through LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILE_NAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist result = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked before the result, so a load cancelled after producing a
				// playlist still reports CANCELLED_LOADING and loadedPlaylist is not replaced,
				// although loadPlaylist may already have set FRESH and told AudioService.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {	// canceled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (result != null) {	// play list not too old
					if (result != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced only on this success path.
						loadedPlaylist = result;
						broadcastIntent.putExtra(EXTRA_FILE_NAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else {
					// Playlist was either too old, didn't exist or
					// loading caused an exception
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Here status is whatever loadPlaylist left, such as STALE, NOT_FOUND or
					// ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILE_NAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}

			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILE_NAME);
				// Saves the static playlist from the last LOAD or EXPAND, or whatever
				// setLoadedPlaylist stored.
				savePlaylist(loadedPlaylist, filename);
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				String filename = null;
				Playlist result = null;
				// Copied into a local so the rest of the expansion uses one source even if the
				// static field changes.
				Playlist sourcePlaylist = loadedPlaylist;

				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String loadedPlaylistId = sourcePlaylist.id;
				
				// All four ids default to 0 when absent, and getStringArray throws
				// Resources.NotFoundException for an id that names no array, so callers must pass
				// all four.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				filename = intent.getStringExtra(EXTRA_FILE_NAME);
				// An empty filename turns saving off; a null filename with the flag set reaches
				// savePlaylist, which sets ERROR_SAVING and broadcasts an error.
				boolean saveAfterExpanding 
					= !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				// A cancel received before this point stops the request before any resources are
				// read.
				if (cancelled) {	// canceled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedPlaylistId);
					return;
				}
				else {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
						if (expander != null) {
							// Resource string arrays lookup
							String arFiles[] = res.getStringArray(filesResId);
							String arTitles[] = res.getStringArray(titlesResId);
							String arDescriptions[] = res.getStringArray(descriptionsResId);
							String arTrackTypes[] = res.getStringArray(trackTypesResId);
							
							// Carry the loaded playlist's values over to the expander
							expander.fileName = sourcePlaylist.fileName;
							expander.description = sourcePlaylist.description;
							expander.title = sourcePlaylist.title;
							expander.currentTrack = sourcePlaylist.currentTrack;
							
							// Expansion runs synchronously on this thread, and toPlaylist turns
							// the expander's result into the new playlist.
							result = expander.expand(arFiles, arTitles, arDescriptions, arTrackTypes).toPlaylist();
						}
					}
				}
				
				// Checked before the result, so a cancelled expansion reports CANCELLED_EXPANDING
				// even if it produced a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedPlaylistId);
					return;
				}
				
				if (result != null) {
					// Order on success: status EXPANDED, AudioService notified, static playlist
					// replaced and broadcast sent, then the optional save moves status on to
					// SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(result);
					
					if (result != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = result;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					
					if (saveAfterExpanding)
						savePlaylist(result, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, loadedPlaylistId);
				}
			}
			else if (ACTION_CANCEL.equals(action)) {
				/*
				 * Cancellations are handled in the onStartCommand()
				 * method that does the actual work of stopping the
				 * service and its threads in a timely manner
				 */
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before IntentService queues it, so
		// CANCEL reaches a LOAD or EXPAND still running on the worker thread.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistFile.State.CANCELLED;
				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}
		
		// The CANCEL intent is still queued here, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/*
	 * Helper methods
	 */
	private void setStatus(PlaylistStatus status)
	{
		// The field feeds broadcastError and the NOT_LOADED broadcast; the preference feeds
		// readStatus.
		this.status = status;
		this.saveStatus("STATUS", status);
	}
	
	/*
	 * Save preference
	 */
	private void saveStatus(String key, PlaylistStatus status)
	{
		final String NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593018064_df30dba238.PlaylistManager";
		
		final SharedPreferences prefs = this.getSharedPreferences(NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus elsewhere sees the new value once
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the current status field, so callers set the error status before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILE_NAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILE_NAME, filename);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
