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
 * Service to handle the loading, expanding and saving of playlists.
 */
public class Audioplayer_1592930201_65c260c7ec_PlaylistManager extends IntentService {

	/**
	 * Written only through setStatus. It is volatile because onStartCommand and onDestroy read it
	 * on the main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set by ACTION_CANCEL and never reset here, so it stays true for the rest of this service
	 * instance's life.
	 */
	private volatile boolean cancelled;

	private volatile Playlist.PlaylistFile loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static so the playlist outlives a single service instance. It is replaced by load and expand
	 * broadcasts and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcaster;

	//
	// Constants
	//

	private static final String ACTION_PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1592930201_65c260c7ec.PlaylistManager.";

	public static String getActionPrefix() { return ACTION_PREFIX; }

	/**
	 * The status is kept in private shared preferences so other components can read it through
	 * readStatus without binding, even after this service stops.
	 */
	private static final String STATUS_PREFERENCES_FILE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1592930201_65c260c7ec.PlaylistManager";

	private static final String STATUS_PREFERENCE_KEY = "STATUS";

	//
	// Intent actions and broadcasts
	//

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	//
	// Intent data keys
	//

	public static final String EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Convenience method to create an intent to load a playlist file.
	 * @param context The context in which to create the intent.
	 * @param filename The filename of the playlist file to load.
	 * @return The constructed intent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592930201_65c260c7ec_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Allow a file of any age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns {@code true} if the playlist manager is expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets the current playlist.
	 * @return The current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns {@code true} if the playlist manager is loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns {@code true} if the playlist manager is saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the current status of the playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN until the first setStatus. A stored string that names no constant makes
		// valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(STATUS_PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS_PREFERENCE_KEY)) {
			// We won't handle exceptions, which shouldn't happen anyway.
			status = PlaylistStatus.valueOf(
				preferences.getString(STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Audioplayer_1592930201_65c260c7ec_PlaylistManager() {
		super("Audioplayer_1592930201_65c260c7ec_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A save in progress is not cancelled, so the file write can finish. An expansion is cancelled
	 * whatever the status.
	 */
	@Override
	public void onDestroy() {
		// If we haven't started saving, check if we're loading
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				// Request cancellation, in case we're in the middle
				// of a loader operation.
				loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
		}
		// Cancel any expansion in progress
		if (expander != null) {
			if (expander.isPreparing() || expander.isExpanding()) {
				// Ask the expander to cancel since we're in the middle of expanding.
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set the status to loading

				setStatus(PlaylistStatus.LOADING);

				// Load a playlist

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra a file may be one day old (86,400,000 ms). createLoadIntent
				// passes 0, which turns the age check off.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// A null filename leaves the filename extra out of the error broadcast, so
				// receivers see only ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Broadcast the result of the load, unless cancelled
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Cancellation is checked only after the load returns. This overwrites any
                        // status loadPlaylist set, even FRESH when a playlist was read.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // The status in this broadcast is whatever loadPlaylist left: STALE,
                            // NOT_FOUND or ERROR_LOADING, which also covers a loader that reported
                            // failure in open.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand a playlist

				// Set the status to expanding
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// This local shadows the static field and is read once, so later changes to the
				// static do not affect this expansion.
				Playlist currentPlaylist = getCurrentPlaylist();
				String id = null;
				if (currentPlaylist != null) {
					id = currentPlaylist.id;
					// All four ids must be supplied. A missing extra gives 0, which is not a valid
					// resource id, so getStringArray throws.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving. A null filename passes this test, but
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Check if we've been cancelled
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						// Expand a playlist

						Resources res = getResources();
						if (currentPlaylist == null || res == null) {
							// No current playlist or resources
						} else {
							// Kept in a field so onStartCommand and onDestroy can cancel it from
							// the main thread.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if (expander == null) {
								// We weren't able to create the expander
							} else {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copy the current playlist's attributes which are
								// needed for expansion.
								expander.description = currentPlaylist.description;
								expander.category = currentPlaylist.category;
								expander.author = currentPlaylist.author;
								expander.artwork = currentPlaylist.artwork;
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Check if we've been cancelled
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// Now let's tell the audio service about the
						// expanded playlist
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							// This also replaces the static current playlist with the expanded
							// one.
							broadcastPlaylistExpanded(playlist);
						}
						// If requested, save the playlist
						if (saveAfterExpanding) {
							// savePlaylist moves the status on from EXPANDED to SAVING and then to
							// SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// With no current playlist, id is still null, so the error broadcast carries
					// only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save a playlist

				// Set the status to saving.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = getCurrentPlaylist();
				// Saves whatever the static current playlist holds. A null playlist or an empty
				// filename ends in ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * This runs on the main thread before the intent is queued, so a cancel takes effect while
	 * onHandleIntent is still busy with earlier work.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set a flag to indicate we should cancel this operation
				cancelled = true;
				
				if (loader != null) {
					loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the loader and expander
				// cancellation checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Default maximum age of a playlist in milliseconds: one day.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS =
			24 * 60 * 60 * 1000;

	/**
	 * Loads a playlist file.
	 * @param maxAge Maximum number of milliseconds since the playlist
	 * 		file was last modified before it is considered stale.
	 * 		0 means no expiration date.
	 * @return The playlist loaded from the playlist file.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist;
        loader = new Playlist.PlaylistFile();
        if (loader == null) {
			playlist = null;
        } else {
            try {
                // Time the operation
                long timeMillis = System.currentTimeMillis();
                // The clock is read before open, so time spent opening does not count toward the
                // file's age.
                loader.open(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    playlist = null;
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Check the age of the file, if requested.
                    long playlistAge = timeMillis-loader.timestamp;
                    // With maxAge 86,400,000 and a file modified 25 hours ago, the age is
                    // 90,000,000, so the file is STALE. A negative age from a future timestamp is
                    // also stale. A maxAge of 0 or less skips the check.
                    if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
                        // The file is too old. Mark as stale.
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Parse the file and expand the playlist information
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
						// The audio service is told only about a fresh read, never about a stale
						// or failed one.
						AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException catch, because FileNotFoundException
                // is a subclass. A missing file reports NOT_FOUND rather than ERROR_LOADING.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
            	e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
		return playlist;
	}
	
	/**
	 * Needs a non-null playlist and a non-empty filename. Otherwise it falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Save the playlist
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistFile(playlist);
			if (loader != null) try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
				// Skips the error status and error broadcast below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Broadcast the error
		broadcastError(filename, null);
	}

	/**
	 * The field and the stored preference are updated together. The broadcasts read the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREFERENCE_KEY, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(STATUS_PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				// We won't handle exceptions, which shouldn't happen anyway.
				prefsEditor.putString(key, status.name());
				// commit writes before returning, unlike apply, so the stored status is current
				// once setStatus returns.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Broadcast the successful loading of a playlist.
	 * @param playlist
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The static is set before sending, so receivers that call getCurrentPlaylist see the new
		// playlist.
		Audioplayer_1592930201_65c260c7ec_PlaylistManager.currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Broadcast the unsuccessful loading of a playlist.
	 * @param filename
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why the load produced no playlist.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Broadcast the successful expansion of a playlist.
	 * @param playlist
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		Audioplayer_1592930201_65c260c7ec_PlaylistManager.currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Broadcasts the successful saving of a playlist
	 * @param filename The name of the saved file.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// One error action covers load, expand, save and cancel. Receivers tell them apart only by
		// this status.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
}
