package com.pelnovio.suarakicauburunglengkap;

import static com.pelnovio.suarakicauburunglengkap.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.pelnovio.suarakicauburunglengkap.Playlist.PlaylistExpander;
import com.pelnovio.suarakicauburunglengkap.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A custom {@link android.app.IntentService} subclass that loads, expands and saves the shared
 * {@link Playlist}. While the shared Playlist is being saved, its status is set
 * to {@link PlaylistStatus#SAVING}, and subsequently to {@link PlaylistStatus#SAVED} once
 * completed. When an error occurs, the status is set to
 * {@link PlaylistStatus#ERROR_SAVING}. Other clients can monitor the the status of the saving process
 * using {@link #getStoredStatus(ContextWrapper)}.
 *
 * Upon successfully saving the shared playlist in local storage, a broadcast intent of type
 * {@link #BROADCAST_PLAYLIST_SAVED} is broadcasted through the app's
 * {@link android.support.v4.content.LocalBroadcastManager LocalBroadcastManager} instance. Should an error occur,
 * a broadcast intent of type {@link #BROADCAST_ERROR} is instead broadcasted.
 */
public class Audioplayer_1593015467_8b1cb64e35_PlaylistManager extends IntentService {

	/**
	 * Package-visible so other classes can build load and expand intents; save and cancel actions
	 * are private to this class.
	 */
	static final String ACTION_LOAD =
			"com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015467_8b1cb64e35.PlaylistManager.action.LOAD";
	
	static final String ACTION_EXPAND =
			"com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015467_8b1cb64e35.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015467_8b1cb64e35.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015467_8b1cb64e35.PlaylistManager.action.CANCEL";

	/**
	 * One preferences file holds the status for all instances, so getStoredStatus sees the last
	 * status written by any of them.
	 */
	private static final String SHARED_PREFERENCES_NAME =
			"com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015467_8b1cb64e35.PlaylistManager";
	private static final String STATUS_PREF_KEY = "STATUS";
	private static final String PREFS_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593015467_8b1cb64e35.PlaylistManager.";

	/**
	 * Action indicating that broadcast is sent through the app's {@link android.support.v4.content.LocalBroadcastManager
	 * LocalBroadcastManager} instance when shared {@link Playlist} has been saved successfully.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED =
			PREFS_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED =
			PREFS_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			PREFS_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED =
			PREFS_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR =
			PREFS_PREFIX + "broadcast.ERROR";
	/**
	 * The fields marked volatile are written on the main thread (onStartCommand, onDestroy) and
	 * read on the worker thread running onHandleIntent.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = UNKNOWN;
	private static final String EXTRA_FILENAME =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS =
			"com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
	/**
	 * Static, so it outlives each service instance and is shared between the worker thread and
	 * callers of getSharedPlaylist/setSharedPlaylist.
	 */
	private static Playlist sharedPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/** Max time (in milliseconds) since download date we're willing to accept a playlist file as valid */
	private static final long ONE_DAY_IN_MILLISECS = 24*60*60*1000;

	/** Constructor. */
	public Audioplayer_1593015467_8b1cb64e35_PlaylistManager() {
		// Names the IntentService worker thread; intents are handled one at a time, in arrival
		// order, on that thread.
		super("Audioplayer_1593015467_8b1cb64e35_PlaylistManager");
	}

	/**
	 * Creates and returns an intent for loading the playlist specified ad a parameter.
	 *
	 * @param filename the name of the playlist file to load
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1593015467_8b1cb64e35_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check, so intents from here load files of any age.
		// Intents without this extra fall back to one day in onHandleIntent.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Loads a playlist from the specified file in local storage.
	 *
	 * @param filename the name of the file containing the playlist to load
	 * @param maxAgeMillisecs if zero or negative value, loads the playlist independent of
	 *               its age; otherwise, playlist is not be loaded if its age exceeds the
	 *               specified maximum age
	 * @return the loaded playlist, or <code>null</code> if the playlist was not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Each load replaces any earlier loader, so onDestroy and cancel only ever reach the most
		// recent one.
		playlistLoader = new PlaylistLoader();
		Playlist playlist = null;

		if (playlistLoader != null) {
			try {
				// The time is taken before loading, so a slow load does not add to the file's
				// measured age.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Example: with a timestamp 25 hours before now and maxAge 86,400,000 ms (one
					// day), the age is 90,000,000 ms. That is more than maxAge, so the file is
					// STALE.
					final long playlistAge =  now - playlistLoader.timestamp;
					/* disqualify the file if age is negative or greater than maximum age */
					if (maxAgeMillisecs > 0 &&
							(playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
						// A stale file leaves playlist null, so the caller sends
						// PLAYLIST_NOT_LOADED with status STALE.
						setStatus(STALE);
					} else {
						playlist = playlistLoader.toPlaylist(this);
						setStatus(FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistLoader.hasFailed()) {
					setStatus(ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before IOException because FileNotFoundException is a
				// subclass of it; swapped, this branch would never run.
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Gets the current value of the playlist status that's stored in shared preferences.
	 *
	 * @param context the context wrapper whose shared preferences hold the status
	 * @return the stored playlist status, or {@link PlaylistStatus#UNKNOWN} if none is stored
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus status = UNKNOWN;
		final SharedPreferences pref =
				context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (pref != null && pref.contains(STATUS_PREF_KEY)) {
			final String statusValue = pref.getString(STATUS_PREF_KEY, status.name());
			// valueOf throws IllegalArgumentException unless the stored string is a PlaylistStatus
			// constant name, as written by storeStatusPreference.
			status = PlaylistStatus.valueOf(statusValue);
		}
		return status;
	}

	/**
	 * Returns the prefix that uniquely identifies this class's broadcast intents. This prefix
	 * is prepended to all broadcast action names used with this class.
	 *
	 * @return the prefix
	 */
	public static String getPrefix() {
		return PREFS_PREFIX;
	}

	/**
	 * Sets the shared {@link Playlist} of this class.
	 *
	 * @param playlist the Playlist to use
	 */
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	/**
	 * Saves the specified playlist to local storage using <code>filename</code> as
	 * the file's name. Upon
	 * completion or error, this service's {@link #status} is updated to reflect either
	 * {@link PlaylistStatus#SAVED SAVED} or {@link PlaylistStatus#ERROR_SAVING ERROR_SAVING},
	 * and the current value of {@link #status} is also stored in the service's shared
	 * preferences file. When done, an appropriate broadcast is also sent using the app's
	 * {@link android.support.v4.content.LocalBroadcastManager LocalBroadcastManager} instance.
	 *
	 * @param playlist the playlist to save
	 * @param filename the name by which to save the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null filename reaches here when a save intent lacks EXTRA_FILENAME; broadcastError
		// then leaves the filename extra off.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(SAVING);
			// Replacing the loader while status is SAVING keeps onDestroy from cancelling this
			// save.
			playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Sets this service's {@link #status} to the specified status, and also updates the service's
	 * stored status to match the new status.
	 *
	 * @param status the status to save
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every status change is persisted, so other components read it through getStoredStatus
		// without binding to the service.
		storeStatusPreference(STATUS_PREF_KEY, status);
	}

	/**
	 * Sends a broadcast intent of type {@link #BROADCAST_PLAYLIST_SAVED}, with the playlist's
	 * filename in the intent's extras, through the app's {@link android.support.v4.content.LocalBroadcastManager
	 * LocalBroadcastManager} instance.
	 *
	 * @param filename the name by which the saved playlist is to be associated
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Saves the specified status associated with the specified key in this service's shared
	 * application preferences file.
	 *
	 * @param key the key under which the value should be saved
	 * @param value the value to save
	 */
	private void storeStatusPreference(String key, PlaylistStatus value) {
		final SharedPreferences pref =
				getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (pref != null) {
			final SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so the stored status is already updated when the
				// broadcast that follows is received.
				editor.commit();
			}
		}
	}

	/**
	 * Sends a broadcast intent of type {@link #BROADCAST_ERROR} carrying the current status and,
	 * when given, the filename and playlist ID.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers must call setStatus before this method, as every
		// caller here does.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the shared Playlist used by this class.
	 *
	 * @return the shared playlist
	 */
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * Returns whether the stored status is {@link PlaylistStatus#EXPANDING}.
	 *
	 * @return <code>true</code> if the service's status is currently expanding playlist,
	 * <code>false</code> otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStoredStatus(context) == EXPANDING;
	}

	/**
	 * Returns whether the stored status is {@link PlaylistStatus#LOADING} or
	 * {@link PlaylistStatus#EXPANDING}.
	 *
	 * @return <code>true</code> if the service's status is currently loading or expanding,
	 * <code>false</code> otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStoredStatus(context);
		return (status == LOADING || status == EXPANDING);
	}

	/**
	 * Returns whether the stored status is {@link PlaylistStatus#SAVING} or
	 * {@link PlaylistStatus#EXPANDING}.
	 *
	 * @return <code>true</code> if the service's status is currently saving or expanding,
	 * <code>false</code> otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == SAVING || status == EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left running; only a pending or running load is cancelled.
		if (status != SAVING && playlistLoader != null &&
				(playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = PlaylistLoader.State.CANCELLED;
		}
		if (playlistExpander != null &&
				(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			/* load specified saved playlist file */
			if (ACTION_LOAD.equals(action)) {

				/* retrieve required parameters from intent extras */
				setStatus(LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// One day applies only when the intent carries no max-age extra; createLoadIntent
				// always sends 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);

				/* check if filename parameter contains filename, load playlist or error */
				if (filename == null || "".equals(filename)) {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					/* if operation was cancelled by user, set status to CANCELLED_LOADING
					   and broadcast an ERROR intent */
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						/* playlist retrieved from file, broadcast PLAYLIST_LOADED intent */
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sending, so receivers of PLAYLIST_LOADED already get
							// the new playlist from getSharedPlaylist.
							sharedPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						/* unable to retrieve playlist, error or status should have been set by
						   loadPlaylist method, and so this intent simply broadcasts the result */
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is STALE, NOT_FOUND or ERROR_LOADING, also when the loader
						// failed without throwing.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}

			/* expand the shared playlist using the track data in the given resource arrays */
			} else if (ACTION_EXPAND.equals(action)) {
				// Stored before anything else, so isExpanding and isSavingOrExpanding report true
				// while the expansion runs.
				setStatus(EXPANDING);
				String playlistId = null;
				Playlist playlist = null, result = null;

				/* get playlist to expand, which would have been previously loaded */
				playlist = sharedPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;

					/* get resource IDs of the string arrays describing the tracks */
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);

					/* get filename of playlist to save after expanding contents, if any */
					final String autoSaveFilename =
							intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty string turns auto-save off. A missing filename (null) with the
					// flag set still saves, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(autoSaveFilename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					/* if expansion of playlist is cancelled, broadcast an error intent */
					if (cancelled) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (playlist == null) {
						result = null;
					} else {
						/* get app resources to access contents of value arrays referenced in
						   extras */
						final Resources resources = getResources();
						if (resources == null) {
							result = null;
						} else {
							playlistExpander = new PlaylistExpander(
									playlist.id, playlist.title);
							if (playlistExpander == null) {
								result = null;
							} else {
								final String[] files =
										resources.getStringArray(filesResId);
								final String[] titles =
										resources.getStringArray(titlesResId);
								final String[] descriptions =
										resources.getStringArray(descriptionsResId);
								final String[] trackTypes =
										resources.getStringArray(trackTypesResId);
								// The expander builds a new playlist, so metadata from the source
								// playlist is copied over before tracks are added.
								playlistExpander.artist = playlist.artist;
								playlistExpander.album = playlist.album;
								playlistExpander.genre = playlist.genre;
								playlistExpander.artwork = playlist.artwork;
								result = playlistExpander.addTracks(files, titles, descriptions,
										trackTypes).build();
							}
						}
					}

					// Checked after building, because cancel() can be called from onStartCommand
					// on the main thread while addTracks runs.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					/* if expansion was not successful, set the error status */
					else if (result == null) {
						setStatus(ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(EXPANDED);
						// Receives the expanded result, before sharedPlaylist is switched to it.
						AudioService.onPlaylistExpanded(result);
						if (result != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped before the broadcast, so receivers of PLAYLIST_EXPANDED see
							// the expanded playlist.
							sharedPlaylist = result;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							// Saving overwrites the stored EXPANDED status with SAVING, then SAVED
							// or ERROR_SAVING.
							savePlaylist(result, autoSaveFilename);
						}
					}
				} else {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
				}

			/* save shared playlist or broadcast an error */
			} else if (ACTION_SAVE.equals(action)) {
				// Stored before the call so the status is SAVING for the whole request;
				// savePlaylist also sets ERROR_SAVING when the shared playlist or the filename is
				// missing.
				setStatus(SAVING);
				savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));

			/* cancel requests are handled in onStartCommand */
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread before the intent is queued, so it takes effect while an
				// earlier intent is still being handled on the worker thread.
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = PlaylistLoader.State.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service runs onDestroy, which skips loaders and expanders already
				// marked cancelled here.
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent ignores ACTION_CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
