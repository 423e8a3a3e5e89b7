/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager broadcasts. A load reads a
 * Playlist.PlaylistFile, rejects it when it is too old or dated in the future, and publishes the
 * result as the static currentPlaylist. An expand builds a new playlist from that current one and
 * four string-array resources, then can save it. Load, expand and save record each stage as a
 * PlaylistStatus in a field and in SharedPreferences, so the static isLoading, isSaving and
 * isExpanding checks work without a service instance. A CANCEL intent is handled at once in
 * onStartCommand: it marks the file or expander in progress as cancelled and stops the service.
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

public class Audioplayer_1593092683_d6578db8cd_PlaylistManager extends IntentService
{
	public static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.action.SAVE";
	public static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process see them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.broadcast.ERROR";

	// loading
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

	// preferences
	public static final String PREFS_FILENAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager";

	// keys for preferences
	public static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread to
	 * cancel work in progress; volatile keeps those reads current.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistFile playlistFile;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Last status set by setStatus. broadcastError and the NOT_LOADED broadcast copy its name into
	 * EXTRA_STATUS, so it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared, so it holds for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by all service instances and the static accessors; a successful load or expand
	 * replaces it before broadcasting.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1593092683_d6578db8cd_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1593092683_d6578db8cd_PlaylistManager");
	}
	
	// Creates an intent that loads a playlist from the given file;
	// results are sent as broadcast messages
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593092683_d6578db8cd_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		
		// A max age of 0 turns off the age check in loadPlaylist, so this load accepts a file of
		// any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}
	
	/**
	 * Returns null when the file is missing, unreadable, too old, cancelled or failed. A cancelled
	 * read leaves the status as it was, usually LOADING; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist result = null;

		// Stored in the field before the read so that a CANCEL arriving during the load can mark
		// this object cancelled.
		playlistFile = new Playlist.PlaylistFile();

		if (playlistFile != null)
		{
			try
			{
				// read the playlist file
				long nowMillisecs = System.currentTimeMillis();
				playlistFile.load(this, filename);

				// A cancelled read returns null and leaves the status unchanged; onHandleIntent
				// then sees isCancelled and reports CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.hasFailed())
				{
					// loading was cancelled or did not succeed
					if (playlistFile.hasFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}

				long ageMillisecs = nowMillisecs - playlistFile.timestampMillis;
				// Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms ago, the
				// result is STALE. A future timestamp gives a negative age and is STALE too. A max
				// age of 0 skips this test.
				if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
				{
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				result = playlistFile.toPlaylist(this);

				// success
				setStatus(PlaylistStatus.FRESH);		
				
				// AudioService gets the playlist here, before onHandleIntent checks for
				// cancellation and sends the LOADED broadcast.
				AudioService.onPlaylistLoaded(result);
			}
			catch (FileNotFoundException fnfe)
			{
				// This catch comes before the IOException one because FileNotFoundException is a
				// subclass, so a missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS))
		{
			// putStatus stores enum names, which valueOf parses back; a stored string that is not
			// a PlaylistStatus name would make valueOf throw IllegalArgumentException.
			result = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}
	
	public static String getPrefix()
	{
		// The ACTION_ and BROADCAST_ constants begin with this string; the EXTRA_ keys use a
		// shorter prefix without the Audioplayer part.
		return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593092683_d6578db8cd.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		// Sets the playlist that later SAVE and EXPAND intents work on.
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean ok = false;

		// A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING
		// with an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			// Kept in the field so onDestroy can see it; onDestroy leaves it running while the
			// status is SAVING.
			playlistFile = new Playlist.PlaylistFile(playlist);

			try
			{
				playlistFile.save(this, filename);
				ok = true;
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}

		if (ok)
		{
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * putStatus uses commit, which writes before returning, so readStatus sees the new value as
	 * soon as this method returns.
	 */
	private void setStatus(PlaylistStatus value)
	{
		status = value;

		// also store the status in the preferences for later readers
		putStatus(PREF_KEY_STATUS, value);
	}
	
	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void putStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Each of the two extras is added only when it is not null; EXTRA_STATUS always comes from the
	 * current status field.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * These read the persisted status, so they answer even with no running service. A status left
	 * over from an earlier run, such as LOADING after a killed process, still counts.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading here and also as saving in isSaving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Created before any intent is handled, since every broadcast goes through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Work marked cancelled here is a load in progress; a file being saved is left to finish.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
		{
			playlistFile.loaderState = Playlist.PlaylistFile.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action))
		{
			// LOADING is stored first, so isLoading is true for the whole read.
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without this extra the limit is DEFAULT_MAX_AGE_MILLISECS, which is 86,400,000 ms
			// (one day).
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else
			{
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// A cancel from onStartCommand, a cancelled file, or a cancelled expander still
				// held from an earlier expand turns any result into CANCELLED_LOADING with an
				// error broadcast.
				if (!cancelled)
				{
					if ((playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						// NOT_LOADED carries the status set by loadPlaylist (STALE, NOT_FOUND or
						// ERROR_LOADING).
						if (playlist == null)
						{
							Intent receiverIntent = new Intent();
							receiverIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
							receiverIntent.putExtra(EXTRA_STATUS, status.name());
							receiverIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(receiverIntent);
						}
						else
						{
							if (playlist != null)
							{
								Intent receiverIntent = new Intent();
								receiverIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast so that receivers calling
								// getCurrentPlaylist get this playlist.
								currentPlaylist = playlist;
								receiverIntent.putExtra(EXTRA_FILENAME, filename);
								receiverIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
								broadcastManager.sendBroadcast(receiverIntent);
							}
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			// Read once into a local, so a setCurrentPlaylist call during the expand does not
			// change which playlist is used.
			final Playlist current = currentPlaylist;

			if (current != null)
			{
				Playlist playlist = null;

				final String playlistId = current.playlistId;
				// All four ids come from the intent. A missing one defaults to 0, which is not a
				// resource id, so getStringArray throws Resources.NotFoundException for it.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns off the save, but a null one does not; in that case
				// savePlaylist ends in ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.playlistId);
					return;
				}
				else if (current != null)
				{
					Resources res = getResources();
					if (res != null)
					{				
						// Stored in the field before the expand so a CANCEL can reach it. It
						// starts from the current playlist's id and title plus the four fields
						// copied below.
						expander = new Playlist.PlaylistExpander(current.playlistId, current.title);

						if (expander != null)
						{
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
	
							expander.description = current.description;
							expander.announcement = current.announcement;
							expander.imageUrl = current.imageUrl;
							expander.notes = current.notes;

							playlist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
						}
					}
				}

				// A cancel during the expand is reported as CANCELLED_EXPANDING, not as an error
				// from a null result.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					
					// AudioService receives the expanded playlist, ahead of currentPlaylist
					// being swapped for it.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null)
					{
						Intent receiverIntent = new Intent();
						receiverIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						receiverIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						receiverIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
						broadcastManager.sendBroadcast(receiverIntent);
					}
					// Saving afterwards moves the status from EXPANDED to SAVING, then to SAVED or
					// ERROR_SAVING.
					if (saveAfterExpanding)
					{
						savePlaylist(playlist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else
			{
				// With no current playlist there is nothing to expand, so the error carries
				// neither a filename nor an id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			// SAVING is stored even when savePlaylist then rejects a null currentPlaylist or an
			// empty filename.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread when the intent arrives, not queued behind the running
		// work, so a cancel can interrupt a load or expand in progress.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;

			if (playlistFile != null)
			{
				playlistFile.loaderState = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}

			// stopSelf without a start id ends the service even with intents still queued;
			// onDestroy then checks again for running work to cancel.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
