/*
 * Loads, expands and saves one playlist on the IntentService worker thread, handling one queued
 * intent at a time and reporting each outcome as a local broadcast. Every stage goes through
 * setStatus, which keeps the status both in a volatile field and in a private SharedPreferences
 * file, so other components can poll it through readStatus without a service instance. A playlist
 * that loads or expands successfully becomes the static currentPlaylist, which EXPAND reads as its
 * input and SAVE writes out, so those two actions need a prior load or setCurrentPlaylist. Cancel
 * intents are handled on the main thread in onStartCommand, which flags the loader and expander;
 * the worker checks those flags once its blocking step returns.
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

public class Audioplayer_1593011738_1a8e91cf67_PlaylistManager
        extends
        IntentService
{
	/**
	 * Actions and broadcast names share this prefix, and getActionPrefix exposes it so receivers
	 * can match against it.
	 */
	private static final String  ACTION_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011738_1a8e91cf67.PlaylistManager.";
	
	private static final String  ACTION_LOAD        = ACTION_PREFIX + "action.LOAD";
	private static final String  ACTION_SAVE        = ACTION_PREFIX + "action.SAVE";
	private static final String  ACTION_EXPAND      = ACTION_PREFIX + "action.EXPAND";
	private static final String  ACTION_CANCEL      = ACTION_PREFIX + "action.CANCEL";
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	private static final String  PLAYLIST_LOADED         = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String  PLAYLIST_SAVED          = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String  PLAYLIST_EXPANDED       = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String  PLAYLIST_NOT_LOADED     = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String  ERROR                   = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String  EXTRA                      = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";
	private static final String  EXTRA_FILENAME             = EXTRA + "FILENAME";
	private static final String  EXTRA_MAX_AGE_MILLISECS    = EXTRA + "MAX_AGE_MILLISECS";
	private static final String  EXTRA_FILES_RES_ID         = EXTRA + "FILES_RES_ID";
	private static final String  EXTRA_TITLES_RES_ID        = EXTRA + "TITLES_RES_ID";
	private static final String  EXTRA_DESCRIPTIONS_RES_ID  = EXTRA + "DESCRIPTIONS_RES_ID";
	private static final String  EXTRA_TRACK_TYPES_RES_ID   = EXTRA + "TRACK_TYPES_RES_ID";
	private static final String  EXTRA_SAVE_AFTER_EXPANDING = EXTRA + "SAVE_AFTER_EXPANDING";
	
	private static final String  EXTRA_STATUS       = EXTRA + "STATUS";
	private static final String  EXTRA_PLAYLIST_ID  = EXTRA + "PLAYLIST_ID";
	
	/**
	 * Private preferences file that holds only the persisted status, under KEY_STATUS.
	 */
	private static final String  PM_PREFS_FILE  = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593011738_1a8e91cf67.PlaylistManager";
	
	private static final String  KEY_STATUS     = "STATUS";
	
	/**
	 * Static, so it outlives each service instance and is shared with callers through the
	 * accessors; it is replaced only after a successful load or expansion.
	 */
	private static Playlist  currentPlaylist = null;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist cp)
	{
		currentPlaylist = cp;
	}
	
	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
	 * the main thread.
	 */
	private volatile PlaylistStatus     status          = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager       broadcastManager;
	
	private volatile Playlist.PlaylistFile       playlistLoader;  // for cancelling load from another thread
	private volatile Playlist.PlaylistExpander   playlistExpander;    // for cancelling expander from another thread
	/**
	 * Set by a cancel intent in onStartCommand and read by the worker after a load and before an
	 * expansion starts.
	 */
	private volatile boolean                    cancelled;
	
	/**
	 * Reads the persisted status rather than the field, so it works from any ContextWrapper
	 * without a reference to the running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
	 * maxAgeMillisecs > 0, so a cached file of any age is accepted; without the extra the default
	 * would be one day, 86,400,000 ms.
	 */
	static Intent createLoadIntent(Context packageContext, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD,null,packageContext,Audioplayer_1593011738_1a8e91cf67_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when no status has been written yet; a stored string that is not a constant
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus status           = PlaylistStatus.UNKNOWN;
		SharedPreferences   prefs       = cw.getSharedPreferences(PM_PREFS_FILE,MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			status      = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	public Audioplayer_1593011738_1a8e91cf67_PlaylistManager()
	{
		super("Audioplayer_1593011738_1a8e91cf67_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager    = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// During a save, playlistLoader holds the PlaylistFile created in savePlaylist, so it is
		// only cancelled when no save is running.
		if (status != PlaylistStatus.SAVING) {
	        // background load may still be running, so cancel if necessary
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
		}

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent)
	{
		Playlist playlist 			= null;
	    String   filename 			= null;
	    String   broadcastAction	= null;
	    
	    if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {

				// LOADING is set first so isLoadingOrExpanding reports true for the whole load,
				// including the early error return.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);

				// 'max-age' is how old the cached playlist can be in msecs before it is
				// considered stale
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				
				// A null or empty filename ends with ERROR_LOADING; the error broadcast carries a
				// FILENAME extra only when the name is not null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				playlist = loadPlaylist(filename, maxAgeMillisecs);

				// loadPlaylist returns with the status still LOADING on cancellation, so the
				// status is switched here; a cancel from any of the three sources counts.
				if (cancelled 
					|| (playlistLoader != null && playlistLoader.isCancelled())
					|| (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null) {
					broadcastAction = PLAYLIST_LOADED;
				} else {
					broadcastAction = PLAYLIST_NOT_LOADED;
				}
				
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction(broadcastAction);
			        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			        // The static playlist is replaced before sending, so a receiver that calls
			        // getCurrentPlaylist sees the new one.
			        currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				} else {
					Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction(broadcastAction);
			        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			        // Carries the status (STALE, NOT_FOUND or ERROR_LOADING) so receivers
			        // can tell why nothing was loaded.
			        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
	        } else if (ACTION_EXPAND.equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);

				// The input is whatever was loaded or set last; null means there is nothing to
				// expand.
				Playlist inputPlaylist 	= currentPlaylist;
	        	if (inputPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
	        	}

				final String playlistId = inputPlaylist.id;
	        	// A missing id extra leaves 0, and getStringArray(0) throws
	        	// Resources.NotFoundException.
	        	int filesResId          = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        	int titlesResId         = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        	int descriptionsResId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        	int trackTypesResId     = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test: with the flag true,
				// saveAfterExpanding is true and savePlaylist then ends in ERROR_SAVING right
				// after EXPANDED.
				boolean saveAfterExpanding = !"".equals(saveFilename) 
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Catches a cancel that arrived before this intent reached the worker.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, inputPlaylist.id);
					return;
				} else if (inputPlaylist != null) {
					Resources rsrc = this.getResources();
					if (rsrc != null) {
						// Stored in the field before expanding so onStartCommand or onDestroy can
						// cancel it on the main thread while expand runs.
						playlistExpander = new Playlist.PlaylistExpander(inputPlaylist.id,inputPlaylist.title);
						if (playlistExpander != null) {
							String[] files = rsrc.getStringArray(filesResId);
							String[] titles = rsrc.getStringArray(titlesResId);
							String[] descriptions = rsrc.getStringArray(descriptionsResId);
							String[] trackTypes = rsrc.getStringArray(trackTypesResId);
							Playlist.PlaylistExpander expander = playlistExpander;
							expander.author = inputPlaylist.author;
							expander.imageUrl = inputPlaylist.imageUrl;
							expander.description = inputPlaylist.description;
							expander.language = inputPlaylist.language;
							// The four arrays come from resources as parallel lists, and the
							// metadata is copied from the input so the expanded playlist keeps its
							// author, image, description and language.
							playlist = expander
									.expand(files,titles,descriptions,trackTypes)
									.toPlaylist();
						}
					}
				}				

				// the expander may have been cancelled from another thread
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					// EXPANDED is recorded before AudioService is told and the broadcast goes out,
					// so receivers already read the final status.
					setStatus(PlaylistStatus.EXPANDED);
					
					// the audio service is handed the expanded playlist
					AudioService.playlistExpanded(playlist);
					
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
				        broadcastIntent.setAction(PLAYLIST_EXPANDED);
				        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				        // After this, a plain SAVE writes the expanded playlist, not the
				        // originally loaded one.
				        currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					
					// The optional save runs after the broadcast, so the status moves on from
					// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, saveFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
	        } else if (ACTION_SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);

	        	filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// A null currentPlaylist here ends in ERROR_SAVING inside savePlaylist.
	        	savePlaylist(currentPlaylist, filename);
	        } else if (ACTION_CANCEL.equals(action)) {
	        	// No-op; processing happens in onStartCommand()
	        }
	    }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
	    /**
	     * Cancel requests are processed here rather than in onHandleIntent(): intents are queued,
	     * so a cancel handled there would only be seen after the running load or expansion.
	     */
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Setting the loader state directly makes its isCancelled report true once the
				// worker looks at it after load returns.
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which also cancels a pending or running expander.
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, so it later reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns null when the playlist is stale, missing, failed or cancelled. If the loader reports
	 * an error without throwing, the status is ERROR_LOADING; on cancellation it stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// A new loader for each load, kept in the field so a cancel on the main thread can reach
		// it.
		playlistLoader = new Playlist.PlaylistFile();
		
		if (playlistLoader != null) {
    		Playlist playlist = null;
    		try {
				// The current time is taken before loading, so the age is measured from when the
				// request began.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
    			
    			if (!playlistLoader.isCancelled()
    				&& !playlistLoader.hasError()) {
    				long age = now - playlistLoader.timestamp;
    				
    				// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
    				// age exceeds maxAge and the result is STALE; a timestamp later than now gives
    				// a negative age, which is stale too.
    				if (maxAgeMillisecs > 0
    					&& ((age < 0L) || (age > maxAgeMillisecs))) {
    					setStatus(PlaylistStatus.STALE);
    					return null;
    				}
    				// FRESH is set and AudioService is told here, before onHandleIntent sends
    				// PLAYLIST_LOADED.
    				playlist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
    				AudioService.playlistLoaded(playlist);
    			} else if (playlistLoader.hasError()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
    		}
			return playlist;
    	}
		return null;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
    	// Invalid input ends at once with ERROR_SAVING and an error broadcast, and no file is
    	// written.
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}    	

		setStatus(PlaylistStatus.SAVING);
		// Reuses playlistLoader, which is why onDestroy leaves it alone while the status is
		// SAVING.
		playlistLoader = new Playlist.PlaylistFile(playlist);

    	try {
			playlistLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
    	} catch (IOException e) {
			e.printStackTrace();
    	}
    	
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
	}
	
	/**
	 * The field and the preferences are updated together so in-process checks and readStatus
	 * agree.
	 */
	private void setStatus(PlaylistStatus status)
	{
    	this.status = status;
    	saveStatus(KEY_STATUS,status);
	}
	
	private void saveStatus(String key, PlaylistStatus value)
	{
    	SharedPreferences   prefs       = getSharedPreferences(PM_PREFS_FILE,MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(PLAYLIST_SAVED);
    	broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(broadcastIntent);

	}
	
	/**
	 * The current status is always attached so receivers can tell the cause of the error; filename
	 * and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(ERROR);
    	broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
    	broadcastManager.sendBroadcast(broadcastIntent);
	}
}
