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
 * IntentService that loads, expands and saves playlists one intent at a time on its worker thread.
 * Status is kept both in a field and in shared preferences, so the static queries can read it from
 * other components. Results go out as local broadcasts.
 */
public class AudioplayerPlaylistManager extends IntentService {
	/**
	 * Shared by the action and broadcast names, and returned by getPrefix for matching stored
	 * settings.
	 */
	protected static final String PREFIX = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094174_5840482373.PlaylistManager.";

	/**
	 * Name of the shared preferences file in which the service status is stored.
	 */
	private static final String PREFS_NAME = "com.pelnovio.suarakicauburunglengkap.Audioplayer_1593094174_5840482373.PlaylistManager";

	/**
	 * Prefix of the extras carried by the intents of this service.
	 */
	private static final String EXTRA_PREFIX = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.";

	/**
	 * An action that may be specified to start the playlist manager service and
	 * cause it to load a playlist from an XML file.
	 */
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";

	/**
	 * An action that may be specified to start the playlist manager service and
	 * cause it to expand the currently loaded ("thin") playlist into a full
	 * playlist.
	 */
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

	/**
	 * An action that may be specified to cancel the work of the playlist
	 * manager service.
	 */
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	/**
	 * An action that may be specified to start the playlist manager service and
	 * cause it to save the currently expanded playlist as full data in an XML file.
	 */
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";

	/**
	 * An action that may be sent to a broadcast receiver when the playlist
	 * manager service has successfully loaded a playlist.
	 */
	public static final String BROADCAST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";

	/**
	 * An action that may be sent to a broadcast receiver when the playlist
	 * manager service could not load a playlist.
	 */
	public static final String BROADCAST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * An action that may be sent to a broadcast receiver when the playlist
	 * manager service has successfully expanded the currently loaded ("thin")
	 * playlist into a full playlist.
	 */
	public static final String BROADCAST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * An action that may be sent to a broadcast receiver when the playlist
	 * manager service has successfully saved the currently expanded ("full")
	 * playlist to an XML file.
	 */
	public static final String BROADCAST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * An action that may be sent to a broadcast receiver when the playlist
	 * manager service encountered an error.
	 */
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	/**
	 * The name of the XML file that is loaded or saved.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	/**
	 * In a broadcast sent by the playlist manager service, the id of the
	 * Playlist object concerned.
	 */
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
	 * In an expand request, the id of the array of file names
	 * to be used in the expanded playlist.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

	/**
	 * In an expand request, the id of the array of track titles
	 * to be used in the expanded playlist.
	 */
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

	/**
	 * In an expand request, the id of the array of track
	 * descriptions to be used in the expanded playlist.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	/**
	 * When attempting to load a playlist from an XML file, the playlist manager
	 * service accepts a maximum age for the file; an older file is considered stale.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	/**
	 * In error and "not loaded" broadcasts, this extra contains the
	 * current status of the playlist manager service.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	
	/**
	 * In an expand request, true if the expanded playlist 
	 * should be saved afterwards.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * In an expand request, the id of the array of track types
	 * to be used in the expanded playlist.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private LocalBroadcastManager localBroadcast;
	/**
	 * Volatile because onHandleIntent runs on the worker thread while onStartCommand and onDestroy
	 * run on the main thread. Error and "not loaded" broadcasts read this field, so setStatus must
	 * come before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives a single service instance. broadcastLoaded and broadcastExpanded
	 * replace it, and it is the recipe for ACTION_EXPAND and the source for ACTION_SAVE.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only a cancel request sets this. The shown code never clears it, so it holds for the rest of
	 * this instance.
	 */
	private volatile boolean cancelled;
	
	public AudioplayerPlaylistManager() {
		super("Audioplayer_1593094174_5840482373_PlaylistManager");
	}
	
	/**
	 * Create an Intent to be passed into startService to tell the playlist
	 * manager service to attempt to load a playlist from an XML file.

	 * @param context Context in which the intent should be broadcast
	 * @param filename Name of the XML file that contains a playlist definition
	 * @return Intent Intent object that may be passed into startService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
	  intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the staleness check in loadPlaylist, so a file of any age
		// is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	 /**
	   * Load a playlist from an XML file.
	   * 
	   * @param filename Name of an XML file that contains a playlist definition.
	   * @param maxAgeMillisecs The maximum age (in milliseconds) acceptable for the file.
	   * @return Playlist object that represents the entire contents of the XML file.
	   */
	  
	  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		  Playlist playlist = null;
		 
	    // Kept in a field so onStartCommand and onDestroy can mark the running load cancelled.
	    this.loader = new Playlist.PlaylistFile();
	    if (loader != null) {
	      try {
	        // Taken before loading, so the time spent reading the file does not count toward its
	        // age.
	        long now = System.currentTimeMillis();  
	        loader.load(this, filename);
	        // A cancelled load returns null without changing the status, which stays LOADING. A
	        // failed load sets ERROR_LOADING.
	        if (!loader.isCancelled() && !loader.isFailed()) {
	          long age = now - (loader.timestamp);
	          // The check applies only for a positive limit. With a one-day limit of 86,400,000
	          // ms, a file stamped 90,000,000 ms ago is stale. A timestamp in the future (negative
	          // age) also counts as stale.
	          if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
	            setStatus(PlaylistStatus.STALE);
	          }
	          else {
	            playlist = loader.createPlaylist(this);
	            setStatus(PlaylistStatus.FRESH);
	            // AudioService hears about the playlist before the loaded broadcast is sent.
	            AudioService.onPlaylistLoaded(playlist);
	          }
	        }
	        else if (loader.isFailed()) {
	          setStatus(PlaylistStatus.ERROR_LOADING);
	        }
	      }
	      catch (FileNotFoundException ex) {
	        setStatus(PlaylistStatus.NOT_FOUND);
	      }
	      catch (IOException ex) {
	        ex.printStackTrace();
	        setStatus(PlaylistStatus.ERROR_LOADING);
	      }
	    }
	    return playlist;
	  }
	  
	  /**
	   * Fetch the current status for the playlist manager service. 
	   * 
	   * @param context Context whose preferences hold the status.
	   * @return Enumerated type that conveys the current status of the service, completely or in part.
	   */
	  static PlaylistStatus getStatus(ContextWrapper context) {
		  // UNKNOWN is returned when nothing has been stored yet. valueOf throws if the stored
		  // string is not an enum name.
		  PlaylistStatus status = PlaylistStatus.UNKNOWN;
		  SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  if (sp != null) {
	      if (sp.contains("STATUS")) {
	    	  status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		  	}
		  }
	  	return status;
	  }

	  /**
	   * Get the prefix for settings stored by this service.  The prefix may be used when 
	   * searching for matching settings.
	   * 
	   * @return String containing the prefix
	   */
	  public static String getPrefix() {
	    return PREFIX;
	  }
	  
	  /**
	   * Save the specified playlist in an XML file.
	   * 
	   * @param playlist Playlist object to be saved
	   * @param filename Name of the file in which the playlist will be written
	   */
	  private void savePlaylist(Playlist playlist, String filename) {
	    // A null playlist or a null or empty filename reports ERROR_SAVING without attempting a
	    // write.
	    if (playlist == null || filename == null || "".equals(filename))
	    {
	    	setStatus(PlaylistStatus.ERROR_SAVING);
	    	broadcastError(filename,null);
	    	return;
	    }   
	    else
	    {
	          setStatus(PlaylistStatus.SAVING);
	          // Replacing the loader makes a cancel during the save act on this save.
	          loader = new Playlist.PlaylistFile(playlist);
	    }
	    
	    try {
    	loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
	    }
	    catch (IOException ex) {
	      ex.printStackTrace();
	      setStatus(PlaylistStatus.ERROR_SAVING);     
	      broadcastError(filename,null);
	    }
	  }
	  
	  /**
	   * Set the status for the playlist manager service.
	   * 
	   * @param status Enumerated type that conveys the current status of the service, completely or in part.
	   */
	  private void setStatus(PlaylistStatus status) {
	    // Both copies are updated together, so the field used in broadcasts and the stored value
	    // read by getStatus agree.
	    this.status = status;
	    putStatus("STATUS", status);
	  }
	
	  /**
	   * Send a broadcast intent to announce that a playlist has been saved.
	   * 
	   * @param filename Name of the file the playlist was saved to
	   */
	  private void broadcastSaved(String filename) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_SAVED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_FILENAME,filename);
	    localBroadcast.sendBroadcast(intent);
	  }
	  
	  
	  /**
	   * Store a status value for the playlist manager service.
	   * 
	   * @param key Field to store the status in
	   * @param status Enumerated type that conveys the current status of the service, completely or in part.
	   */
	  private void putStatus(String key, PlaylistStatus status) {
	    SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    
	    if (sp != null) {
	      SharedPreferences.Editor spEditor = sp.edit();
	      if (spEditor != null) {
	        spEditor.putString(key, status.name());
	        // commit writes synchronously, so a getStatus call made right after sees the new
	        // value.
	        spEditor.commit();
	      }
	    }
	  }
	  
	  /**
	   * Send a broadcast intent to announce that an error occurred while loading, expanding, or saving playlists.
	   * 
	   * @param filename Name of the file being saved to, if any
	   * @param playlistId Id of an invalid playlist being modified, if any
	   */
	  private void broadcastError(String filename, String playlistId) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_ERROR);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    // The status is read when the broadcast is built, so it reflects the last setStatus call.
	    intent.putExtra(EXTRA_STATUS, status.name());
	    if (filename != null)
	    {
	      intent.putExtra(EXTRA_FILENAME, filename);
	    }
	    if (playlistId != null)
	    {
	      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    }
	    localBroadcast.sendBroadcast(intent);
	  }
	
	/**
	 * Store the current playlist as a static object.
	 * 
	 * @param playlist Playlist object to be stored
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Null until a playlist has been loaded or expanded, or set through setCurrentPlaylist.
	 */
	static Playlist getCurrentPlaylist()
	{ 
	  return currentPlaylist;
	}
	
	/**
	 * Inquire whether the playlist manager service is currently expanding a playlist.
	 * 
	 * @param context Context in which the service was started
	 * @return true if the playlist manager service is expanding a playlist; false if not
	 */
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context)== PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Inquire whether the playlist manager service is currently loading or expanding a playlist.
	 * 
	 * @param context Context in which the service was started
	 * @return true if the playlist manager service is loading or expanding a playlist; false if not
	 */
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Inquire whether the playlist manager service is currently saving or expanding a playlist.
	 * 
	 * @param context Context in which the service was started
	 * @return true if the playlist manager service is saving or expanding a playlist; false if not
	 */
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	  * Perform any cleanup for whenever the service is no longer used.
	  */
	 @Override
	 public void onDestroy() {
	   // The loader is left alone while saving, so a save already under way is not marked
	   // cancelled.
	   if (status != PlaylistStatus.SAVING && loader != null &&
	       (loader.isLoading() || loader.isSaving())) {
	      
		 loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
	   }
	   if (expander != null && (expander.isPending() || expander.isRunning())) {
	     expander.cancel();
	   }
	   super.onDestroy();
	 }

	/**
	 * A null intent is ignored. Each branch sets a status before any broadcast, because the
	 * broadcasts carry the status field.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		long maxAge;
        String filename;
	    String action;
	    boolean saveAfterExpanding;
	    
	    if (intent != null) {
	      action = intent.getAction();
	    
	      if (ACTION_LOAD.equals(action)) {
	        // LOADING is written before the filename check, so isLoadingOrExpanding reports true
	        // for the whole request.
	        setStatus(PlaylistStatus.LOADING);
	        filename = intent.getStringExtra(EXTRA_FILENAME);
	        // The default is 24 × 3,600,000 = 86,400,000 ms and applies only when the extra is
	        // absent. createLoadIntent always supplies 0.
	        maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600000L /* one day */);
	        
	        if (filename == null || "".equals(filename)) {
	          setStatus(PlaylistStatus.ERROR_LOADING);     
	          broadcastError(filename,null);
	        }
	        else {
	          Playlist playlist = loadPlaylist(filename, maxAge);
	          
	          // Cancellation is checked after loading, and it outranks a loaded playlist, which is
	          // then not broadcast.
	          if (cancelled || (loader != null && loader.isCancelled()) ||
	        	  (expander != null && expander.isCancelled())) {
	        	setStatus(PlaylistStatus.CANCELLED_LOADING);
	            broadcastError(filename, null);
	          }
	          else if (playlist != null) {
	            broadcastLoaded(playlist, filename);
	          }
	          else {
	              broadcastNotLoaded(filename);
	            }
	          }
	        }
	        else if (ACTION_EXPAND.equals(action)) {
	          setStatus(PlaylistStatus.EXPANDING);
	          // The static current playlist serves as the thin recipe. If it is null,
	          // ERROR_EXPANDING is broadcast with no filename or id.
	          Playlist playlistRecipe = currentPlaylist;
	          if (playlistRecipe != null) { 
	              
	            String playlistRecipeId = playlistRecipe.id;
	            // Every array id must be supplied. A missing id gives 0, which is not a valid
	            // resource id, and getStringArray throws for it.
	            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            String fullPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
	            Playlist playlist = null;
	            // Saving requires the flag and a non-empty filename. A null filename passes this
	            // test, and savePlaylist then reports ERROR_SAVING.
	            saveAfterExpanding = !"".equals(fullPlaylistFilename)
	                && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	            
	            if (cancelled) {
	              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	              broadcastError(null, playlistRecipeId);
	              return;
	            }
	            else if (playlistRecipe != null) {
	              Resources resources = getResources();
	              if (resources != null) {
	                this.expander = new Playlist.PlaylistExpander(playlistRecipe.id,playlistRecipe.title);
	                if (expander != null) {
	                  String[] filesArray = resources.getStringArray(filesResId);
	                  String[] titlesArray = resources.getStringArray(titlesResId);
	                  String[] descriptionsArray = resources.getStringArray(descriptionsResId);
	                  String[] trackTypesArray = resources.getStringArray(trackTypesResId);

	                  // Carry the properties of the thin playlist over to the expanded one
	                  expander.artist = playlistRecipe.artist;
	                  expander.imageUrl = playlistRecipe.imageUrl;
	                  expander.album = playlistRecipe.album;
	                  expander.description = playlistRecipe.description;
	                  
	                  playlist = expander.addTracks(filesArray,
	                      titlesArray, descriptionsArray, trackTypesArray).build();
	                }
	              }
	            }
	            if (expander != null && expander.isCancelled()) {
	                setStatus(PlaylistStatus.CANCELLED_EXPANDING);    
	              broadcastError(null, playlistRecipeId);
	            }
	            else if (playlist != null) {
	            	setStatus(PlaylistStatus.EXPANDED);   
	            	// AudioService receives the expanded playlist, not the recipe.
	            	AudioService.onPlaylistExpanded(playlist);
	              
	              if (playlist != null) {   
	                // broadcastExpanded makes the expanded playlist current before the save, so a
	                // later ACTION_SAVE also writes the expanded one.
	                broadcastExpanded(playlist);
	              }
	              if (saveAfterExpanding) {
	            	  // EXPANDED has already been broadcast, so a save failure is reported by its
	            	  // own error broadcast.
	            	  savePlaylist(playlist, fullPlaylistFilename);
	              }
	            }
	            else {
	              setStatus(PlaylistStatus.ERROR_EXPANDING);
	              broadcastError(null, playlistRecipeId);
	            }
	          }
	          else {
	        	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            broadcastError(null,null);
	          }
	        }
	        else if (ACTION_SAVE.equals(action)) {
	        // savePlaylist overwrites this with ERROR_SAVING when there is no current playlist or
	        // no filename.
	        setStatus(PlaylistStatus.SAVING);
	        savePlaylist(currentPlaylist,intent.getStringExtra(EXTRA_FILENAME));
	        }
	        else if(ACTION_CANCEL.equals(action)) {
	          // Cancelling is handled in onStartCommand
	        }  
	      }
	}
	
	/**
	   * Notify broadcast receiver that a playlist has been fully loaded from an XML file.
	   * 
	   * @param playlist Playlist object representing the data in the XML file
	   * @param filename The name of the XML file that was loaded into the Playlist 
	   **/

	  private void broadcastLoaded(Playlist playlist, String filename) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_LOADED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    // Set before sending, so receivers calling getCurrentPlaylist see the new playlist.
	    AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
	    
	    intent.putExtra(EXTRA_FILENAME, filename);
	    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    localBroadcast.sendBroadcast(intent);
	  }
	  
	  /**
	   * Notify broadcast receiver that a playlist has been expanded.
	   * 
	   * @param playlist Playlist object representing the data in the expanded playlist
	   */
	  private void broadcastExpanded(Playlist playlist) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_EXPANDED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
	    
	    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    localBroadcast.sendBroadcast(intent);
	  }
	  
	  /**
	   * Notify broadcast receiver that a playlist could not be loaded from an XML file.
	   * 
	   * @param filename The name of the XML file that was to be loaded
	   */

	  private void broadcastNotLoaded(String filename) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_NOT_LOADED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    // Receivers can tell the reason from the status: STALE, NOT_FOUND or ERROR_LOADING.
	    intent.putExtra(EXTRA_STATUS, status.name());
	    intent.putExtra(EXTRA_FILENAME, filename);
	    localBroadcast.sendBroadcast(intent);
	  }
	
	
	/**
	 * Create the playlist manager service.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, so the broadcast helpers can use it without a null
		// check.
		this.localBroadcast = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * This runs on the main thread, so a cancel reaches the load or expansion while the worker is
	 * busy with it. The intent is still passed to super and later reaches onHandleIntent, which
	 * does nothing for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
	      cancelled = true;
	      if (loader != null) {      
	        loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
	      }
	      if (expander != null) {
	        expander.cancel();
	      }
	      stopSelf();
	    }
	    return super.onStartCommand(intent, flags, startId);
	}
}
