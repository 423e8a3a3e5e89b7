/*
 * Runs playlist loading, saving and expansion on the IntentService worker thread, chosen by the
 * intent action, and reports each outcome as a local broadcast. Each step records a PlaylistStatus
 * both in a volatile field and in a private SharedPreferences file, so the static getStatus
 * helpers can answer for any ContextWrapper without a service instance. The loaded or expanded
 * playlist lives in a static field that SAVE and EXPAND read, so a LOAD or setCurrentPlaylist must
 * come before them. Cancel intents are acted on in onStartCommand on the main thread, which flags
 * the service and cancels the active file or expander while the worker is busy.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The PlaylistManager is in charge of loading and saving playlists.
 * It uses a {@link Playlist.PlaylistFile} to save a playlist to a file
 * and read a playlist from a file, and broadcasts an intent when a playlist has been
 * saved or loaded or if an error occurs.
 */
public class AudioplayerPlaylistManager extends IntentService {
	/*****************************************************************************/
	private final static String PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017851_708047b587.PlaylistManager.";
	/**
	 * Name of the preferences file that holds the last status under the STATUS key; getStatus and
	 * putStatusPref must both use it.
	 */
	private final static String PREFERENCES_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017851_708047b587.PlaylistManager";
	/**
	 * Intent extra keys use this prefix, which differs from PREFIX used for actions and
	 * broadcasts.
	 */
	private final static String EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";
	// preference key of the last status
	private final static String STATUS = "STATUS";
	private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private final static String FILENAME = EXTRA_PREFIX + "FILENAME";
	private final static String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * A value of 0 or less turns off the age check in loadPlaylist; loadIntent sends 0, and a LOAD
	 * intent without this extra gets one day.
	 */
	private final static String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private final static String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private final static String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private final static String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private final static String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * Read only by EXPAND, and ignored when the target filename is empty.
	 */
	private final static String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/*****************************************************************************/
	private final static String ACTION_LOAD = PREFIX + "action.LOAD";
	private final static String ACTION_SAVE = PREFIX + "action.SAVE";
	/**
	 * Acted on in onStartCommand; onHandleIntent does nothing for it.
	 */
	private final static String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private final static String ACTION_EXPAND = PREFIX + "action.EXPAND";

	/*****************************************************************************/
	private final static String PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	 * Carries the failing status in EXTRA_STATUS along with the filename.
	 */
	private final static String PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private final static String PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private final static String PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/**
	 * Carries EXTRA_STATUS plus the filename or playlist id when the caller has one.
	 */
	private final static String ERROR = PREFIX + "broadcast.ERROR";

	/*****************************************************************************/
	private static Playlist currentPlaylist;

	/**
	 * Set by a cancel intent on the main thread; LOAD checks it after loading and EXPAND checks it
	 * before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the file of the latest load or save so onStartCommand and onDestroy can mark it
	 * cancelled from another thread.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * In-memory copy of the last status; broadcasts read it for EXTRA_STATUS, so setStatus must
	 * run before a broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	/**
	 * Assigned in onCreate; all broadcasts go only to receivers inside this app's process.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/*****************************************************************************/
	public AudioplayerPlaylistManager() {
		// The string names the worker thread that IntentService creates.
		super("Audioplayer_1593017851_708047b587_PlaylistManager");
	}

	/*****************************************************************************/
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Shadows the field; null means no status remains to record when the method ends.
		PlaylistStatus status = null;

		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile != null) {
			try {

				long timeStarted = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// Reading happens only when the file reports neither isCancelled nor hasFailed.
				// Otherwise null is returned, with ERROR_LOADING for a failure and no status for a cancel.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// The age is measured from when the load began, for example start 10,000 and
					// file timestamp 4,000 give an age of 6,000 ms.
					long fileAge = timeStarted - playlistFile.timestamp;
					// With maxAgeMillis 5,000 that age of 6,000 is STALE, and a negative age,
					// meaning a timestamp in the future, is also STALE; a stale file is never
					// read.
					if ((maxAgeMillis > 0) &&
							((fileAge < 0)
									|| (fileAge > maxAgeMillis))) {
						status = PlaylistStatus.STALE;
					} else {
						// A fresh file is read, FRESH is recorded and AudioService is told
						// directly, before onHandleIntent sends the broadcast.
						playlist = playlistFile.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistFile.hasFailed()) {
					status = PlaylistStatus.ERROR_LOADING;
				}
			}  catch (FileNotFoundException e) {
				// Caught before IOException because it is a subclass, so a missing file reports
				// NOT_FOUND rather than ERROR_LOADING.
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}

			// A null status means FRESH was already set, or the load was cancelled.
			if (status != null) {
				setStatus(status);
			}
		}

		return playlist;
	}

	/*****************************************************************************/
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when no status has ever been stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = contextWrapper.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ((preferences != null) && (preferences.contains(STATUS))) {
			// valueOf throws IllegalArgumentException if the stored text is not the name of a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/*****************************************************************************/
	public static String getPrefix() {
		return PREFIX;
	}

	/*****************************************************************************/
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/*****************************************************************************/
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips saving and falls through to
		// ERROR_SAVING with an error broadcast.
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			} else {
				try {
					playlistFile.save(this, filename);
					// The success path returns here so the error handling below runs only for bad
					// input or an IOException.
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null);
	}

	/*****************************************************************************/
	private void setStatus(PlaylistStatus status) {
		// The field is updated first, then the value is persisted so the static helpers see it.
		this.status = status;
		putStatusPref(STATUS, status);
	}

	/*****************************************************************************/
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/*****************************************************************************/
	private void putStatusPref(String name, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString(name, status.name());
				// commit writes synchronously, so the status is on disk before the next step or
				// broadcast.
				preferencesEditor.commit();
			}
		}
	}

	/*****************************************************************************/
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(FILENAME, filename);
		}


		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	/*****************************************************************************/
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/*****************************************************************************/
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Reads the persisted status, so this can answer even when no service instance is running.
		return (getStatus (contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/*****************************************************************************/
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus (contextWrapper);
		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	/*****************************************************************************/
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus (contextWrapper);
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	/*****************************************************************************/
	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any broadcast, since every broadcast helper uses broadcastManager.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/*****************************************************************************/
	@Override
	public void onDestroy() {
		// A file that is saving or expanding is marked cancelled, unless the service status is
		// SAVING, so an ongoing save is left to finish.
		if  ((status != PlaylistStatus.SAVING)
				&& (playlistFile != null)
				&& ((playlistFile.isSaving())
				|| (playlistFile.isExpanding()))) {
			playlistFile.loaderState = Playlist.PlaylistFile.LoaderState.CANCELLED;
		}

		// An expander that is running or done is cancelled as the service goes away.
		if ((expander != null)
				&& ((expander.isRunning()) || (expander.isDone()))) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/*****************************************************************************/
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// LOADING is persisted first so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME);
				long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// loadPlaylist sets the final status itself, except when it was cancelled.
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
					// Reported as cancelled if the cancel flag is set, if the file reports
					// isCancelled, or if an expander left from an earlier intent was cancelled.
					if (cancelled || ((playlistFile != null) && (playlistFile.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist == null) {
							Intent intentNotLoaded = new Intent();
							intentNotLoaded.setAction(PLAYLIST_NOT_LOADED);
							intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Status here is NOT_FOUND, STALE or ERROR_LOADING.
							intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
							intentNotLoaded.putExtra(FILENAME, filename);
							broadcastManager.sendBroadcast(intentNotLoaded);
						} else if (loadedPlaylist != null) {
							// Stored so that later SAVE and EXPAND intents act on this playlist.
							currentPlaylist = loadedPlaylist;
							Intent intentLoaded = new Intent();
							intentLoaded.setAction(PLAYLIST_LOADED);
							intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							intentLoaded.putExtra(FILENAME, filename);
							intentLoaded.putExtra(PLAYLIST_ID, loadedPlaylist.playlistId);
							broadcastManager.sendBroadcast(intentLoaded);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist originalPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String originalPlaylistId = null;
				String expandedFilename = null;
				boolean invokeSave = false;


				if (originalPlaylist != null) {
					originalPlaylistId = originalPlaylist.playlistId;

					// A missing resource id gives 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					expandedFilename = intent.getStringExtra(FILENAME);
					// An empty filename turns saving off, but a null filename with
					// SAVE_AFTER_EXPANDING true still sets invokeSave, and savePlaylist then
					// reports ERROR_SAVING.
					invokeSave = (("".equals(expandedFilename)) ? false : intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));

					// A cancel that arrived before expansion started stops here without reading
					// any resources.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
						return;
					} else if (originalPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Kept in the field so a cancel intent on the main thread can stop
							// this expansion midway.
							expander = new Playlist.PlaylistExpander(originalPlaylist.playlistId, originalPlaylist.title);
							if (expander != null) {

								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expander takes folder, suffix, prefix and options from the
								// original playlist before expanding.
								expander.folder = originalPlaylist.folder;
								expander.suffix = originalPlaylist.suffix;
								expander.prefix = originalPlaylist.prefix;
								expander.options = originalPlaylist.options;
								expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancelled expander wins over any playlist it may have built.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist before currentPlaylist is
						// replaced.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						Intent intentExpanded = new Intent();
						intentExpanded.setAction(PLAYLIST_EXPANDED);
						intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast, so receivers calling
						// getCurrentPlaylist get the expanded playlist.
						currentPlaylist = expandedPlaylist;
						intentExpanded.putExtra(PLAYLIST_ID, expandedPlaylist.playlistId);
						broadcastManager.sendBroadcast(intentExpanded);

						if (invokeSave) {
							// Saving runs after the expanded broadcast, moving status through
							// SAVING to SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, expandedFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				} else {
					// With no current playlist there is nothing to expand, and no playlist id to
					// report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/*****************************************************************************/
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept the file however old it is.
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/*****************************************************************************/
	/*
	 * Cancel requests are handled here, before they reach the queue of intents,
	 * so that running work is cancelled at once
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread while onHandleIntent may still be busy with an earlier
			// intent on the worker.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.loaderState = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// After stopSelf, super.onStartCommand still queues this cancel intent, which
				// onHandleIntent passes over.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
