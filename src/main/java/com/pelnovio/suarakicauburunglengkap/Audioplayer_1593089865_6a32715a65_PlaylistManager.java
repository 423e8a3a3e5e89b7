/*
 * Runs playlist jobs on the IntentService worker thread, one at a time: it loads a playlist file,
 * expands the current playlist from string-array resources, and saves it, reporting each outcome
 * as a local broadcast. Each step records a PlaylistStatus in a volatile field and in private
 * SharedPreferences, so other components can query progress through the static getStatus helpers
 * without a service reference. The static current playlist is set after a successful load or
 * expansion, and expand and save read it, so they need an earlier load or setCurrentPlaylist call.
 * Cancel intents are caught in onStartCommand on the main thread, which flags the running loader
 * or expander while the worker thread is still busy.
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

public class Audioplayer_1593089865_6a32715a65_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593089865_6a32715a65.PlaylistManager.";
	private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL_TASK = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Broadcasts go through LocalBroadcastManager, so only receivers registered with it in this
	 * process get them.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED 		= BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED    	= BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED 		= BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED 	= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR 				= BROADCAST_PREFIX + "ERROR";
	
	/**
	 * The extras use a different prefix from the actions, so senders and receivers must use these
	 * exact constants.
	 */
	private static final String EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";
	private static final String EXTRA_STATUS 						= EXTRA_PREFIX+"STATUS";
	private static final String EXTRA_FILENAME						= EXTRA_PREFIX+"FILENAME";
	private static final String EXTRA_TITLES_RES_ID					= EXTRA_PREFIX+"TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID			= EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID				= EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_PLAYLIST_ID 					= EXTRA_PREFIX+"PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID					= EXTRA_PREFIX+"FILES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING			= EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
	/**
	 * A value of 0 or less turns off the staleness check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS 			= EXTRA_PREFIX+"MAX_AGE_MILLISECS";

	private static final String SHAREDPREFS_FILE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593089865_6a32715a65.PlaylistManager";

	/**
	 * The stored value is the enum constant's name, which getStatus turns back into a constant
	 * with valueOf.
	 */
	private static final String SHAREDPREFS_KEY_STATUS = "STATUS";

	/**
	 * These are written on the worker thread and read or changed from the main thread in
	 * onStartCommand and onDestroy, which is why they are volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the playlist outlives a single service instance and is shared with every
	 * getCurrentPlaylist caller.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1593089865_6a32715a65_PlaylistManager() {
		super("Audioplayer_1593089865_6a32715a65_PlaylistManager");
	}
	
	/**
	 * Max age 0 means the file is accepted whatever its timestamp. Without the extra,
	 * onHandleIntent would use a one-day limit.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1593089865_6a32715a65_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
	 * or interrupted after open. A cancel leaves the status at LOADING; an interrupt sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		
		if ((loader = new Playlist.PlaylistLoader()) != null) {

			try {
				// The time is taken before open, so time spent opening does not add to the age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.isInterrupted()) {
					long age = now - loader.timestamp;
					// Example: with maxAgeMilliSecs 86,400,000 (one day), a timestamp 90,000,000
					// ms old gives STALE. A timestamp in the future gives a negative age and is
					// also treated as stale.
					if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						// The full read happens only after the age check passes, so a stale file
						// is never read past its header. AudioService is told about the playlist
						// before the caller broadcasts it.
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.isInterrupted()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
					
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		} else {
			playlist = null;
		}

		return playlist;
	}
	
	/**
	 * Reads the persisted status, so it works from any context while the service runs or after it
	 * stops. It gives UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(SHAREDPREFS_FILE, Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains(SHAREDPREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(SHAREDPREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1593089865_6a32715a65_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
	 * without touching storage. Otherwise the status goes SAVING, then SAVED with a saved
	 * broadcast, or ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		}
	}

	/**
	 * Every status change is both kept in memory and persisted, so the static helpers see the same
	 * state as this instance.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(SHAREDPREFS_KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(SHAREDPREFS_FILE, Context.MODE_PRIVATE);
		if (settings == null) {
			return;
		}
	
		SharedPreferences.Editor editor = settings.edit();
		if (editor == null) {
			return;
		}
		
		editor.putString(key, status.name());
		
		// commit writes synchronously, so a getStatus call made after setStatus returns already
		// sees the new value.
		editor.commit();
	}

	/**
	 * The current status goes in the broadcast so receivers can tell which stage failed. Filename
	 * and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}
	

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any onHandleIntent runs; every broadcast helper relies on it being non-null.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left running so the file write can finish. The expander is
		// cancelled in every status.
		if (this.status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is missing.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
					return;
				}
				
				// Any of the three cancel signals overrides the status loadPlaylist left behind,
				// even if a playlist was read.
				if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename,null);
				} else {
					// The broadcast carries the status (STALE, NOT_FOUND, ERROR_LOADING, or
					// LOADING after a cancel inside the loader) so receivers can tell why nothing
					// loaded.
					if (playlist == null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					} else {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is set before the broadcast is sent, so
							// receivers calling getCurrentPlaylist already see the new one.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist basePlaylist = getCurrentPlaylist();
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
					return;
				}
				String playlistId = basePlaylist.id;
				// Callers must pass all four array ids, because each one is passed straight to
				// getStringArray.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the emptiness test, so with the flag set, savePlaylist
				// later reports ERROR_SAVING.
				boolean saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,basePlaylist.id);
					return;
				} else {
					Resources resources = getResources();
					if (resources != null) {
						// The expander keeps the base id and name, and the base metadata is copied
						// onto it, so the expanded playlist carries the same description, extras,
						// art and source.
						expander = new Playlist.PlaylistExpander(basePlaylist.id,basePlaylist.name);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descrs = resources.getStringArray(descrsResId);
							String[] types = resources.getStringArray(typesResId);
							expander.description = basePlaylist.description;
							expander.extras = basePlaylist.extras;
							expander.albumArtUri = basePlaylist.albumArtUri;
							expander.sourceUrl = basePlaylist.sourceUrl;
							// The four arrays are passed together in this order: files, titles,
							// descriptions, types.
							playlist = expander.expand(files, titles, descrs, types).getPlaylist();
						}
					}
				}
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,playlistId);
				} else {
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, which then replaces the
						// base one as current.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// When saving follows, savePlaylist replaces EXPANDED with SAVED or
						// ERROR_SAVING as the final status.
						if (saveAfterExpanding) {
							savePlaylist(playlist,filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				}
			
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// If there is no current playlist, savePlaylist turns this SAVING into
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(),intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL_TASK.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			// Cancel is handled here because onHandleIntent handles intents one at a time: a
			// queued cancel would only run after the task it should stop. The intent is still
			// passed to super and reaches onHandleIntent, where it does nothing.
			if (ACTION_CANCEL_TASK.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}		
				// Stopping leads to onDestroy, which applies the same loader and expander
				// cancellation again, except that the loader is spared while saving.
				stopSelf();
			}
		}
				
		return super.onStartCommand(intent, flags, startId);
	}
}
