/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND rebuilds the current playlist with tracks from four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a field and in a private SharedPreferences file, so the static is...
 * checks can report progress to other components without binding. Results reach listeners as local
 * broadcasts. The loaded or expanded playlist is kept in a static field that EXPAND and SAVE read
 * back. CANCEL is caught in onStartCommand so it can stop work that is already running.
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

public class Audioplayer_1593017505_b573f90aa8_PlaylistManager extends IntentService
{
	
	// status
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// loading
	
	private volatile boolean cancelled;
	
	/**
	 * Holds the PlaylistFile for the current load or save; volatile because onStartCommand and
	 * onDestroy, on the main thread, mark it cancelled while the worker thread may be using it.
	 */
	private volatile Playlist.PlaylistFile loader;
	
	// expanding
	
	private volatile Playlist.PlaylistExpander expander;
	
	// broadcasting
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * The name is passed to IntentService, which uses it for its worker thread.
	 */
	public Audioplayer_1593017505_b573f90aa8_PlaylistManager()
	{
		super(Audioplayer_1593017505_b573f90aa8_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no staleness check; a
	 * LOAD intent without this extra gets the 24-hour default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context callingCtx, String filename)
	{
		Intent ret = new Intent(Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_LOAD,
			null, callingCtx, Audioplayer_1593017505_b573f90aa8_PlaylistManager.class);
		
		ret.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILENAME, filename);
		ret.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
			0L);
		
		return ret;
	}
	
	/**
	 * Static so the playlist outlives each service instance: LOAD and EXPAND replace it, EXPAND
	 * and SAVE read it, and other classes reach it through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Returns null on cancel, loader failure, staleness, a missing file or an I/O error. A loader
	 * failure sets ERROR_LOADING. On cancel the status is not changed here, so it stays LOADING
	 * when called from onHandleIntent.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist ret = null;
		
		loader = new Playlist.PlaylistFile();
		
		if (loader != null)
		{
			try
			{
				// Taken before loading, so the file's age is measured from when the load began.
				long now = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				if (loader.isCancelled() || loader.hasFailed())
				{
					if (loader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// Example: with the default max age of 86,400,000 ms and a timestamp 25 hours
					// before now, age is 90,000,000, which is over the limit, so the file is
					// STALE; a timestamp later than now gives a negative age, which is also STALE.
					long age = now - loader.timestamp;
					
					// a max age of zero or less means the file never goes stale
					if (maxAgeMillis > 0)
					{
						if (age < 0 || age > maxAgeMillis)
						{
							setStatus(PlaylistStatus.STALE);
							
							return ret;
						}
					}
					
					ret = loader.toPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
					
					// AudioService gets the playlist here, before onHandleIntent stores it as
					// current and broadcasts it.
					AudioService.notifyPlaylistLoaded(ret);
				}
			}
			catch (FileNotFoundException fnf)
			{
				// FileNotFoundException is caught before IOException, its superclass, so a missing
				// file gets NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return ret;
	}
	
	/**
	 * Reads the status that putStatus wrote to the same preferences file, giving UNKNOWN when
	 * nothing has been stored yet; the stored string comes from name(), so valueOf maps it back to
	 * the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPrefs = ctx.getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager", MODE_PRIVATE);
		
		if (sharedPrefs != null && sharedPrefs.contains(Audioplayer_1593017505_b573f90aa8_PlaylistManager.KEY_STATUS))
			ret = PlaylistStatus.valueOf(sharedPrefs.getString(Audioplayer_1593017505_b573f90aa8_PlaylistManager.KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return ret;
	}
	
	/**
	 * Every ACTION_ constant and broadcast action name in this class begins with this prefix.
	 */
	public static String getActionPrefix()
	{
		return "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.";
	}
	
	private static final String ACTION_LOAD = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.action.LOAD";
	
	private static final String ACTION_EXPAND = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.action.EXPAND";
	
	private static final String ACTION_SAVE = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.action.SAVE";
	
	private static final String ACTION_CANCEL = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.action.CANCEL";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
    private static final String EXTRA_FILES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    
    private static final String EXTRA_TITLES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_FILENAME = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.FILENAME";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String EXTRA_PLAYLIST_ID = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_STATUS = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.STATUS";
	
	/**
	 * The field feeds broadcastError and onDestroy in this instance, while the persisted copy
	 * serves readStatus and the static is... checks.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		putStatus(Audioplayer_1593017505_b573f90aa8_PlaylistManager.KEY_STATUS, status);
	}
	
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * commit() writes synchronously, so a readStatus right after setStatus returns the new value.
	 */
	private void putStatus(String key, PlaylistStatus val)
	{
		SharedPreferences sharedPrefs = getSharedPreferences("com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager", MODE_PRIVATE);
		
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor edit = sharedPrefs.edit();
			
			if (edit != null)
			{
				edit.putString(key, val.name());
				
				edit.commit();
			}
		}
	}
	
	private static final String ACTION_PLAYLIST_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String ACTION_PLAYLIST_EXPANDED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	private static final String ACTION_PLAYLIST_SAVED = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	private static final String ACTION_ERROR = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593017505_b573f90aa8.PlaylistManager.broadcast.ERROR";
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Sends the ERROR broadcast with the current status as its reason, so callers set the status
	 * first; filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_STATUS, status.name());
		
		if (filename != null)
			broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILENAME, filename);
		
		if (playlistId != null)
			broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// The broadcast helpers and onHandleIntent send through this manager, so it has to exist
		// before any intent is handled, which onCreate ensures.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * IntentService calls onStartCommand on the main thread while onHandleIntent may be busy on
	 * the worker, so CANCEL acts here at once instead of waiting in the queue behind the work it
	 * should stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				if (loader != null)
					loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
		
		// Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_LOAD.equals(action))
			{
				// Set first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILENAME);
				
				// 24 hours, or 86,400,000 ms, used when the intent carries no max age extra.
				long defaultMaxAgeMillis = 24L * 3600 * 1000;
				final long maxAgeMillis = intent.getLongExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
					defaultMaxAgeMillis);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
					
					return;
				}
				
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
				
				// Checked after the load, so a cancel that arrived during it replaces whatever
				// status loadPlaylist set with CANCELLED_LOADING.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					
					broadcastError(filename, null);
				}
				else
				{
					if (loadedPlaylist != null)
					{
						if (loadedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction(Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Stored before the broadcast is sent, so receivers that call
							// getCurrentPlaylist get this playlist.
							Audioplayer_1593017505_b573f90aa8_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
							
							broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						Intent broadcastIntent = new Intent();
						
						broadcastIntent.setAction(Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND works on the playlist left by an earlier LOAD or EXPAND; with none, it
				// ends in ERROR_EXPANDING with neither filename nor id in the broadcast.
				Playlist unexpandedPlaylist = getCurrentPlaylist();
				
				if (unexpandedPlaylist != null)
				{
					Playlist expandedPlaylist = null;
					
					String unexpandedPlaylistId = unexpandedPlaylist.id;
					
					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					
					int titlesResId = intent.getIntExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					
					int descriptionsResId = intent.getIntExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
						0);
					
					int trackTypesResId = intent.getIntExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILENAME);
					
					// Saving is requested only with a non-empty filename; a null filename still
					// lets the flag be read, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = false;
					
					if (!"".equals(filename))
						saveAfterExpanding = intent.getBooleanExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
							false);
					
					// A cancel that arrived before expansion starts stops here, before any
					// resources are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, unexpandedPlaylist.id);
						
						return;
					}
					else if (unexpandedPlaylist != null)
					{
						Resources res = getResources();
						
						if (res != null)
						{
							// Stored in the field before tracks are added, so a CANCEL in
							// onStartCommand or onDestroy can reach the running expander.
							expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
							
							if (expander != null)
							{
								String[] hrefs = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] typeSpecifierStrings = res.getStringArray(trackTypesResId);
								
								// The expanded playlist keeps the creator, info, annotation and
								// image of the one it replaces.
								expander.creator = unexpandedPlaylist.creator;
								expander.info = unexpandedPlaylist.info;
								expander.annotation = unexpandedPlaylist.annotation;
								expander.image = unexpandedPlaylist.image;
								
								expandedPlaylist = expander.addTracks(hrefs, titles, descriptions, typeSpecifierStrings).build();
							}
						}
					}
					
					// A cancel during addTracks or build is reported as CANCELLED_EXPANDING, even
					// if a playlist was built.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, unexpandedPlaylistId);
					}
					else
					{
						if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							
							// AudioService receives the expanded playlist, before the current
							// playlist is replaced.
							AudioService.notifyPlaylistExpanded(expandedPlaylist);
							
							if (expandedPlaylist != null)
							{
								Intent broadcastIntent = new Intent();
								
								broadcastIntent.setAction(Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Stored before the broadcast, so receivers that read
								// getCurrentPlaylist see the expanded tracks.
								Audioplayer_1593017505_b573f90aa8_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
								
								broadcastIntent.putExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								
								broadcastManager.sendBroadcast(broadcastIntent);
							}
							
							// The save reuses the request's filename and then sets its own SAVING
							// and SAVED or ERROR_SAVING status over EXPANDED.
							if (saveAfterExpanding)
								savePlaylist(expandedPlaylist, filename);
						}
						else
						{
							// Reached when the resources are null or the build returned null.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							
							broadcastError(null, unexpandedPlaylistId);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			}
			else if (Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				// SAVE writes whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlistToSave = getCurrentPlaylist();
				
				String filename = intent.getStringExtra(Audioplayer_1593017505_b573f90aa8_PlaylistManager.EXTRA_FILENAME);
				
				savePlaylist(playlistToSave, filename);
			}
			else if (Audioplayer_1593017505_b573f90aa8_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	private void savePlaylist(Playlist playlistToSave, String filename)
	{
		// A null playlist, a null filename or an empty filename each give ERROR_SAVING and an
		// ERROR broadcast without writing anything.
		if (playlistToSave == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
			
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// The save reuses the loader field; onDestroy skips cancelling it while the status is
		// SAVING, so a save in progress is left to finish.
		loader = new Playlist.PlaylistFile(playlistToSave);
		
		try
		{
			loader.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * These checks read the persisted status, so any component with a context can call them, and
	 * they report the last status written even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper ctx)
	{
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Unless a save is running, a pending or running loader is marked cancelled; a pending or
	 * running expander is cancelled in every case before the service goes away.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
}
