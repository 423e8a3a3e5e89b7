/*
 * Runs three playlist jobs, one at a time, on the IntentService worker thread: load reads a saved
 * file through Playlist.PlaylistFile and checks its age, expand builds a full playlist from four
 * string-array resources through Playlist.PlaylistExpander, and save writes currentPlaylist to a
 * file. Each step writes its status both to the instance field and to SharedPreferences, so the
 * static readers such as isLoading can see progress from any ContextWrapper. Results go out as
 * local broadcasts, and a successful load or expand also replaces the static currentPlaylist,
 * which later expand and save jobs read. A cancel request is handled in onStartCommand on the main
 * thread, which sets flags that the running job checks after its load or expand returns.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1600703506_f4972d4b54_PlaylistManager extends IntentService {

	// Loads, expands and saves the playlist in the background. Progress is kept in SharedPreferences and reported through local broadcasts.

	// Commands this service responds to
	public static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600703506_f4972d4b54.PlaylistManager.action.";
	/**
	 * Callers set one of these as the intent action, and onHandleIntent compares with equals, so
	 * an intent with any other action is taken off the queue and does nothing.
	 */
	public static final String ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX + "LOAD";
	public static final String ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX + "SAVE";
	public static final String ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX + "EXPAND";
	public static final String ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + "CANCEL";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered with that manager
	 * in the same process get them.
	 */
	public static final String LOCAL_BROADCAST_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600703506_f4972d4b54.PlaylistManager.broadcast.";
	public static final String PLAYLIST_LOADED = LOCAL_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = LOCAL_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED = LOCAL_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED = LOCAL_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String PLAYLIST_MANAGER_ERROR = LOCAL_BROADCAST_PREFIX + "ERROR";

	public static final String PLAYLIST_MANAGER_EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";
	/**
	 * Carries PlaylistStatus.name() of the instance field at send time; a receiver can turn it
	 * back into the enum with valueOf.
	 */
	public static final String PLAYLIST_MANAGER_EXTRA_STATUS = PLAYLIST_MANAGER_EXTRA_PREFIX + "STATUS";
	public static final String PLAYLIST_MANAGER_EXTRA_FILENAME = PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME";
	public static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "FILES_RES_ID";
	public static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * If this extra is absent, ACTION_LOAD uses 24 * 60 * 60 * 1000 = 86,400,000 ms; a value of 0
	 * or below turns the age check off.
	 */
	public static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS = PLAYLIST_MANAGER_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_MANAGER_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * writeStatus and readStatus must use the same file name and key, or readers will see only
	 * UNKNOWN.
	 */
	private static final String SHARED_PREFERENCES_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1600703506_f4972d4b54.PlaylistManager";
	private static final String SHARED_PREF_KEY_STATUS = "STATUS";


	public static String getActionPrefix() {
		return PLAYLIST_MANAGER_ACTION_PREFIX;
	}

	public Audioplayer_1600703506_f4972d4b54_PlaylistManager () {
		// IntentService uses this name for its worker thread.
		super (Audioplayer_1600703506_f4972d4b54_PlaylistManager.class.getSimpleName());
	}

	// Intent "factory" methods below

	static Intent createLoadIntent (Context context, String filename) {
		// The explicit component makes sure only this service receives the intent; a max age of 0
		// turns off the staleness check, so a saved file loads whatever its timestamp.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600703506_f4972d4b54_PlaylistManager.class);
		loadIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
		loadIntent.putExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	/**
	 * Static, so it outlives the service instance, which IntentService stops once its queue is
	 * empty; expand and save jobs read it, and successful load and expand broadcasts replace it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread writes it while onDestroy and the broadcast helpers read
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * One field serves both load and save, so onDestroy and onStartCommand can reach whichever
	 * PlaylistFile is active at the time.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread by a cancel intent and polled by the worker before and after a job;
	 * nothing in this instance sets it back to false.
	 */
	private volatile boolean cancelled;


	/**
	 * Updating both keeps the STATUS extra in broadcasts (from the field) and the static readers
	 * (from preferences) in step.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		writeStatus(SHARED_PREF_KEY_STATUS, status);

	}

	// Indicate that a playlist has been saved
	private void broadcastPlaylistSaved (String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);  // needed to get delivered ?
		intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_FILENAME,  filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Either id may be null, and then its extra is left out, so receivers must handle a missing
	 * filename or playlist id.
	 */
	private void broadcastError (String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);  // needed to get delivered ?
		intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_STATUS,  status.name());
		if (filename != null) {
			intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so a readStatus straight after sees the new value.
	 */
	private void writeStatus(String key, PlaylistStatus status) {

		SharedPreferences statusPrefs = getSharedPreferences(Audioplayer_1600703506_f4972d4b54_PlaylistManager.SHARED_PREFERENCES_PREFIX, MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor prefsEditor = statusPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit() returns only after the write, unlike apply(), so a status written just
				// before a broadcast is already stored when receivers call readStatus.
				prefsEditor.commit();   // Write in foreground
            }
        }

	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding (ContextWrapper context) {
		return (Audioplayer_1600703506_f4972d4b54_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading (ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1600703506_f4972d4b54_PlaylistManager.readStatus(context);
		// Counts EXPANDING as loading too, so this stays true through a load followed by an
		// expand.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1600703506_f4972d4b54_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist (Playlist playlist) {
		Audioplayer_1600703506_f4972d4b54_PlaylistManager.currentPlaylist = playlist;
	}

	static PlaylistStatus readStatus (ContextWrapper context) {

		// Stays UNKNOWN when no job has written a status yet; any stored text goes through
		// valueOf, which writeStatus satisfies by storing only enum names.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = context.getSharedPreferences(Audioplayer_1600703506_f4972d4b54_PlaylistManager.SHARED_PREFERENCES_PREFIX, MODE_PRIVATE);
		if (statusPrefs != null) {
			if (statusPrefs.contains(Audioplayer_1600703506_f4972d4b54_PlaylistManager.SHARED_PREF_KEY_STATUS)) {
				String statusTxt = statusPrefs.getString(Audioplayer_1600703506_f4972d4b54_PlaylistManager.SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusTxt);
            }
        }
		return result;
	}

	////////////

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader field holds the PlaylistFile doing the write, so it is left
		// alone here; a running expander is still cancelled.
		if (status != PlaylistStatus.SAVING) {
			// Cancel any current loading
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent (Intent intent) {

		if (intent == null) return;

		String action = intent.getAction();

		if (Audioplayer_1600703506_f4972d4b54_PlaylistManager.ACTION_LOAD.equals(action)) {

			// Status is set before the filename check, so even an empty request briefly shows
			// LOADING before ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_FILENAME);
			long maxAgeMillis = intent.getLongExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist (filename, maxAgeMillis);
			// This check comes after the load, so a cancel that arrives during a successful load
			// still ends as CANCELLED_LOADING; AudioService has already received the playlist, and
			// the FRESH status is overwritten, but currentPlaylist is not replaced.
			if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && expander.isCancelled())) {
				// Loading was cancelled before the playlist has been loaded
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// A null result leaves the status loadPlaylist chose, such as NOT_FOUND, STALE or
			// ERROR_LOADING, and broadcastPlaylistNotLoaded passes it on.
			if (playlist != null) {
				broadcastPlaylistLoaded(filename, playlist);  // Note signature parameters are different to broadcastError()
            } else {
				broadcastPlaylistNotLoaded(filename);

            }
		}
		else if (Audioplayer_1600703506_f4972d4b54_PlaylistManager.ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			String playlistId = null;
			boolean cancelledExpanding = false;
			// Copied into a local so that the whole job works on one playlist even if
			// currentPlaylist is replaced meanwhile.
			Playlist unexpandedPlaylist = currentPlaylist;
			if (unexpandedPlaylist != null) {
				playlistId = unexpandedPlaylist.id;
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// getStringArray is called with all four ids, so the caller must supply every one;
			// each extra defaults to 0 if missing.
			int filesResId = intent.getIntExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
			boolean saveAfterExpanding = false;
			String filename = intent.getStringExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_FILENAME);
			// A null filename passes this test, so the save flag is still read; savePlaylist then
			// turns the null into ERROR_SAVING after the expand has succeeded.
			if (!"".equals(filename)) {
				saveAfterExpanding = intent.getBooleanExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, false);
			}

			if (cancelled) {
				// Cancelled before expanding started
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylist.id);
				return;
			} else if (unexpandedPlaylist != null){
				Resources res = getResources();
				if (res != null) {

					// Stored in the field before expand runs, so a cancel intent or onDestroy on
					// the main thread can stop it while it works.
					expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.source);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						// Copy the settings of the unexpanded playlist
						expander.format = unexpandedPlaylist.format;
						expander.options = unexpandedPlaylist.options;
						expander.settings = unexpandedPlaylist.settings;
						expander.metadata = unexpandedPlaylist.metadata;
						playlist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// Cancellation is only detected after expand returns; any playlist it built is then
			// discarded and nothing is broadcast as expanded.
			if ((expander != null) && (expander.isCancelled())) {
				// Cancelled while expanding
				cancelledExpanding = true;
			}

			if (cancelledExpanding) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (playlist != null) {
				// Order: status, then AudioService gets the expanded playlist, then the
				// broadcast replaces currentPlaylist with it. Only then does the
				// optional save change the status to SAVING and SAVED.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);
				broadcastPlaylistExpanded(playlist);  // Note signature parameters are different to broadcastError()
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);   // status and broadcast handled by this method if needed
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (Audioplayer_1600703506_f4972d4b54_PlaylistManager.ACTION_SAVE.equals(action)) {

			// If currentPlaylist is null, savePlaylist replaces this SAVING status with
			// ERROR_SAVING and broadcasts an error.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename); // status and/or broadcast messages sent by this method

		} else if (Audioplayer_1600703506_f4972d4b54_PlaylistManager.ACTION_CANCEL.equals(action)) {
			// Do nothing, but set a flag to indicate that the current activity should be cancelled (set in onStartCommand())
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// the job already running instead of waiting behind it.
		if (intent != null) {
			String action = intent.getAction();
			if (Audioplayer_1600703506_f4972d4b54_PlaylistManager.ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// Cancel any current loading and expanding
				if (loader != null) {
					loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued by super, and its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist (String filename, long maxAgeMillis) {

		// Load playlist from local file
		loader = new Playlist.PlaylistFile();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// The time is read before loading, so time spent loading does not add to the
				// computed age.
				long mostRecentMillis = System.currentTimeMillis();   // Slight risk here of error if system time has been wound backwards
				loader.load(this, filename);   // may throw IOException, which will leave playlist as null
				if ((loader.isCancelled()) || (loader.isCancelling())) {
					// Loading was cancelled: don't process data further
				} else {
					// Check age
					long ageMillis =  mostRecentMillis - loader.timestamp;
					// Example: with maxAgeMillis 3,600,000 and a file timestamp two hours old,
					// ageMillis is 7,200,000, so the file is STALE and playlist stays null; a
					// timestamp in the future gives a negative age and is also treated as stale.
					if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {   // age < 0 may mean system time wound backwards
						// Asked to treat as stale
						setStatus(PlaylistStatus.STALE);
					} else {

						playlist = loader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);

						// AudioService gets the playlist before the caller broadcasts it and
						// before currentPlaylist is updated.
						AudioService.onPlaylistLoaded(playlist);

					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to give NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist (Playlist playlist, String filename) {

		// Needs a playlist and a non-empty filename; otherwise nothing is written and the error is
		// broadcast with whatever filename was given.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// This replaces any loader from an earlier load, so from here on a cancel through the
		// loader field affects this save's PlaylistFile.
		loader = new Playlist.PlaylistFile(playlist);

		try {
			loader.save(this,filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		return;
	}

	private void broadcastPlaylistLoaded (String filename, Playlist playlist) {

		Intent intent = new Intent();
		intent.setAction(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// currentPlaylist is set before sending, so receivers calling getCurrentPlaylist already
		// see the new playlist.
		currentPlaylist = playlist;
		intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded (Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);  // needed to get delivered ?

		Audioplayer_1600703506_f4972d4b54_PlaylistManager.currentPlaylist = playlist;
		intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {

		Intent intent = new Intent();
		intent.setAction(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);  // needed to get delivered ?
		// The status tells receivers why nothing loaded, for example NOT_FOUND or STALE.
		intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
		intent.putExtra(Audioplayer_1600703506_f4972d4b54_PlaylistManager.PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
		// No playlist ID in this case
		broadcastManager.sendBroadcast(intent);
	}

}
