/*
 * Runs an Android service that keeps a map of cached audio files keyed by URL, starts downloads
 * into it, and reports every change as a local broadcast. Downloads go to FileDownloader, whose
 * broadcasts return to FileDownloaderReceiver; it updates item status and, when the active count
 * reaches zero, saves the map if changed and leaves the foreground. Saving and loading run in
 * separate services that are given only a file name, with the map to save placed beforehand in the
 * static name-to-map registry, and their results come back through receivers registered here.
 * Changes are tracked by comparing lastChangeTime with lastSaveTime, while savingFileName and
 * loadingFileName stop duplicate saves and loads.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the CacheController for bound clients through onBind and also accepts start intents in
 * onStartCommand; both paths act on the single currentMap selected by currentFileName.
 */
public class AudioCacheService extends Service implements CacheController {
    /**
     * Android creates services through this no-argument constructor, so all setup happens in field
     * initializers and onCreate.
     */
    public AudioCacheService() {
    }

    /**
     * Name of the cache file whose contents currentMap holds; an empty value means none is
     * selected yet, and selectCache then merges the current map into the first one chosen instead
     * of saving it.
     */
    private String currentFileName = "";
    /**
     * Name of a load deferred until the running save ends; the saver receiver starts its loader
     * after SAVED, CANCELLED or ERROR, and startLoader and the loader receiver clear it once that
     * name is loaded.
     */
    private String pendingLoadFileName = "";
    /**
     * Turns the map's deletion results into a DELETED broadcast on success, or an ERROR broadcast
     * whose message is the unable_to_delete_file string filled with the path.
     */
    private AudioCacheMap.MapListener mapListener = new AudioCacheMap.MapListener() {
        @Override
        public final void onFileDeleted(String key, String path, boolean deleted) {
            if(deleted) {
                AudioCacheService.this.broadcastDeleted(key, path);
            }
            else {
                AudioCacheService.this.broadcastErrorMessage(key, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Built at field initialization with the default size 1024, before onCreate has set
     * broadcastManager; its status listener is attached in onCreate.
     */
    private AudioCacheMap currentMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), this.mapListener);
    /**
     * Optional extra receiver of item status changes, called after the STATUS_CHANGE broadcast and
     * only when non-null.
     */
    private StatusListener statusListener;
    /**
     * Every item status change stamps lastChangeTime, which keeps hasChanges true until a save
     * started afterwards reports SAVED; the change is then announced with the status enum name and
     * the item key.
     */
    private StatusListener itemStatusListener = new StatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.ItemStatus status) {
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.STATUS", status.name());
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILE", key);
            AudioCacheService.this.broadcastManager.sendBroadcast(intent);
            if(AudioCacheService.this.statusListener != null) {
                AudioCacheService.this.statusListener.onStatusChanged(key, status);
            }
        }
    };
    /**
     * URLs whose download this service started or saw DOWNLOADING for; download returns early for
     * any URL in it, so repeated requests start no second transfer. Created lazily and set back to
     * null when emptied, so the null check in isPending also covers the empty case.
     */
    private Set<String> pendingUrls;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Incremented by each showForegroundNotification call and decremented when a pending download
     * ends in any way; when it reaches zero or below it is clamped to 0, the map is saved if
     * changed and the foreground notification is removed.
     */
    private int activeDownloads;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Wall-clock milliseconds of the latest map change, compared with lastSaveTime by hasChanges.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * When the save in progress started; its SAVED makes this the lastSaveTime
     */
    private long saveStartTime;
    /**
     * Name of the save in progress, or empty when none runs; startSaver refuses a second save for
     * the same name, and the saver receiver ignores broadcasts for any other name.
     */
    private String savingFileName;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the load in progress, or empty when idle; startLoader skips a repeat for the same
     * name, and cancel, not-found and error broadcasts of normal loads count only when they name
     * it.
     */
    private String loadingFileName;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Process-wide registry from cache file name to map, created lazily by putCacheMap as a
     * ConcurrentHashMap; maps placed here outlive this service instance and are how a map is
     * matched to its file name across save, load and merge steps.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Set in onCreate; every broadcast helper and receiver registration goes through it, so none
     * of them may run before onCreate.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Capacity handed to every AudioCacheMap this service creates, here, in switchCache and in
     * onCreate.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Each download posts the same notification id, so concurrent downloads share one notification
     * while the counter records how many must finish before stopForeground.
     */
    private void showForegroundNotification(Notification notification) {
        ++this.activeDownloads;
        this.startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Stores the map under a non-empty name, or removes the entry when the map is null; null or
     * empty names are ignored. Removal is the only option for null because a ConcurrentHashMap
     * refuses null values.
     */
    public static void putCacheMap(String fileName, AudioCacheMap map) {
        if((fileName != null) && (fileName.length() > 0)) {
            if(AudioCacheService.cacheMaps == null) {
                AudioCacheService.cacheMaps = new ConcurrentHashMap<>();
            }

            if(map == null) {
                AudioCacheService.cacheMaps.remove(fileName);
            }
            else {
                AudioCacheService.cacheMaps.put(fileName, map);
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any map has been registered, or when the name
     * has no entry.
     */
    public static AudioCacheMap getCacheMap(String fileName) {
        if((fileName != null) && (fileName.length() > 0)) {
            if(AudioCacheService.cacheMaps == null) {
                return null;
            }

            return AudioCacheService.cacheMaps.get(fileName);
        }

        return null;
    }

    /**
     * Records, in the private AudioCacheService preferences under the key notfound_ plus the file
     * name, that this file should not be loaded again; requestLoad reads the same key. apply
     * writes asynchronously, and a null or empty name writes nothing.
     */
    private static void markNotFound(Context context, String fileName) {
        if((fileName != null) && (fileName.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Starts the saver for a non-empty name and non-null map unless a save for that name is
     * already running. The map is registered before the intent is sent because the intent carries
     * only the name. ContextCompat.startForegroundService uses startForegroundService on API 26
     * and later, where the started service must call startForeground soon after.
     */
    private void startSaver(String fileName, AudioCacheMap map) {
        if((fileName != null) && (fileName.length() > 0)) {
            if(map != null) {
                if(!fileName.equals(this.savingFileName)) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);
                    AudioCacheService.putCacheMap(fileName, map);
                    intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME", fileName);
                    this.savingFileName = fileName;
                    this.saveStartTime = System.currentTimeMillis();
                    ContextCompat.startForegroundService(this, intent);
                }
            }
        }
    }

    /**
     * Makes the map registered under fileName current. If none is registered, a fresh empty map
     * takes over and a loader is started; when its LOADED broadcast arrives for the still-current
     * name, this runs again with merge true. If one is registered, the listeners are reattached to
     * it and, with merge and a different object, entries of the old current map are merged into
     * it. currentFileName is updated last on both paths.
     */
    private void switchCache(String fileName, boolean merge) {
        AudioCacheMap map = AudioCacheService.getCacheMap(fileName);
        if(map == null) {
            // The previous current map stays reachable only if the caller registered it first, as
            // selectCache does.
            this.currentMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), this.mapListener);
            this.currentMap.statusListener = this.itemStatusListener;
            AudioCacheService.putCacheMap(fileName, this.currentMap);
            this.startLoader(fileName);
        }
        else {
            map.mapListener = this.mapListener;
            map.statusListener = this.itemStatusListener;
            if((merge) && ((this.currentMap != null) && (map != this.currentMap))) {
                map.mergeFrom(this.currentMap);
            }

            this.currentMap = map;
        }

        this.currentFileName = fileName;
    }

    /**
     * Starts a save of the current file only when something changed after the last completed save
     * started.
     */
    private void saveCacheIfChanged() {
        if(this.hasChanges()) {
            this.startSaver(this.currentFileName, this.currentMap);
        }
    }

    /**
     * Announces that a requested URL already has a file on disk at path, so no download was
     * started.
     */
    private void broadcastAlreadyInCache(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", url);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * True only when the last change came strictly later than the start of the last completed
     * save; equal times, such as both at 1000, count as saved.
     */
    private boolean hasChanges() {
        return this.lastChangeTime > this.lastSaveTime;
    }

    /**
     * Builds the shared download notification once on the channel audio_cache, which onCreate
     * creates on API 26 and later; it is ongoing and alerts only once, so later progress updates
     * through the same builder do not alert again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if(this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "audio_cache").setContentTitle(this.getString(R.string.status_downloading)).setCategory(NotificationCompat.CATEGORY_SERVICE).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }

        return this.notificationBuilder;
    }

    /**
     * Unlike saveCacheIfChanged this ignores hasChanges; startSaver still refuses an empty name or
     * a save already running for that name.
     */
    private void saveCache(String fileName) {
        this.startSaver(fileName, this.currentMap);
    }

    /**
     * ArraySet keeps one entry per URL, so tracking the same URL from both download and the
     * DOWNLOADING broadcast adds nothing.
     */
    private void trackPending(String url) {
        if(this.pendingUrls == null) {
            this.pendingUrls = new ArraySet<>();
        }

        this.pendingUrls.add(url);
    }

    /**
     * Starts the loader for a non-empty name not already loading; loadingFileName is set before
     * startService so a repeat call in the meantime is skipped, and a deferred load for the same
     * name is cleared as done.
     */
    final void startLoader(String fileName) {
        if((fileName != null) && ((fileName.length() > 0) && (!fileName.equals(this.loadingFileName)))) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME", fileName);
            this.loadingFileName = fileName;
            this.startService(intent);
            if(fileName.equals(this.pendingLoadFileName)) {
                this.pendingLoadFileName = "";
            }
        }
    }

    /**
     * The item setters below delegate to currentMap and do nothing once onDestroy has set it to
     * null.
     */
    public final void setItemSize(String key, int size) {
        if(this.currentMap != null) {
            this.currentMap.setSize(key, size);
        }
    }

    public final void setItemSizeAndStatus(String key, int size, CacheItem.ItemStatus status) {
        if(this.currentMap != null) {
            this.currentMap.setSizeAndStatus(key, size, status);
        }
    }

    public final void setItemStatus(String key, CacheItem.ItemStatus status) {
        if(this.currentMap != null) {
            this.currentMap.setStatus(key, status);
        }
    }

    /**
     * Announces a finished download with its source URL and the path it was written to.
     */
    final void broadcastDownloaded(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", url);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    public final void setItemSaved(String key, boolean saved) {
        if(this.currentMap != null) {
            this.currentMap.setSaved(key, saved);
        }
    }

    /**
     * Returns true when the URL is already pending, is served from a cached file that still
     * exists, or a download was started; returns false without a map, with a null or empty URL, or
     * without a network. A cached entry whose file is gone falls through to a new download.
     */
    public final boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if(this.isPending(url)) {
            return true;
        }

        if(this.currentMap != null) {
            if((url != null) && (url.length() > 0)) {
                // With overwrite set, this cache check is skipped and the file is fetched again.
                if((!overwrite) && (this.currentMap.isCached(url))) {
                    String cachedPath = this.currentMap.getPath(url);
                    // The map entry counts only if its file still exists; the item is then set to
                    // READY and the caller learns the path by broadcast.
                    if(new File(cachedPath).exists()) {
                        this.currentMap.setStatus(url, CacheItem.ItemStatus.READY);
                        this.broadcastAlreadyInCache(url, cachedPath);
                        return true;
                    }
                }

                // No notification, status change or pending entry is created when the network is
                // down, so activeDownloads is left untouched.
                if(!NetworkUtils.isNetworkAvailable()) {
                    return false;
                }

                // Entering the foreground increments activeDownloads; the end of this URL's
                // download decrements it again in one of the receivers.
                this.showForegroundNotification(this.getNotificationBuilder().setContentText("").build());
                this.currentMap.setStatus(url, CacheItem.ItemStatus.QUEUED);
                // Creates the cache directory and any missing parents before a target path inside
                // it is generated.
                new File(this.currentMap.getDirectory()).mkdirs();
                // The generated path is stored on the item first, and TO_PATH reads it back from
                // the map so both agree.
                String targetPath = this.currentMap.generatePath(url);
                this.currentMap.setFilePath(url, targetPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", url);
                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH", this.currentMap.getPath(url));
                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.AUTOPLAY", autoplay);
                // Carries the current cache name so FileDownloaderReceiver can tell whether the
                // result still belongs to the selected cache after a switch.
                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TIMESTAMP", System.currentTimeMillis());
                if(autoplayIntent != null) {
                    intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.AUTOPLAY_INTENT", autoplayIntent);
                }

                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.OVERWRITE", false);
                ArrayList<String> unacceptableTypes = new ArrayList<>();
                unacceptableTypes.add("text/html");
                intent.putStringArrayListExtra("com.pelnovio.suarakicauburunglengkap.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                this.startService(intent);
                // Tracked after startService; any later download call for this URL returns true at
                // the isPending check.
                this.trackPending(url);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an empty string when there is no map, as after onDestroy.
     */
    public final String getCacheDirectory() {
        if(this.currentMap != null) {
            return this.currentMap.getDirectory();
        }

        return "";
    }

    final void broadcastDeleted(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", url);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra and no ERROR_MESSAGE, used when the failure has no
     * item or text to report.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILE", "");
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Merges another stored cache file into the current map: the loader runs with
     * MERGE_AND_DELETE, and its LOADED handler merges and deletes that file. The current file and
     * any file flagged by markNotFound are skipped. loadingFileName is not touched, so a merge can
     * run beside a normal load.
     */
    public final void requestLoad(String fileName) {
        boolean notFound = false;
        if((fileName.length() > 0) && (!fileName.equals(this.currentFileName))) {
            SharedPreferences prefs = this.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if(prefs != null) {
                notFound = prefs.getBoolean("notfound_" + fileName, false);
            }

            if(!notFound) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME", fileName);
                intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.MERGE_AND_DELETE", true);
                this.startService(intent);
            }
        }
    }

    /**
     * Error for one item, carrying a readable message and the item key in FILE.
     */
    final void broadcastErrorMessage(String key, String message) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILE", key);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Same name does nothing. With no name selected yet, the current map is merged into the new
     * one. Otherwise the current map is registered and saved under its old name first, then the
     * new one is switched in without merging; for example, going from a to an unregistered b saves
     * a and leaves b empty until its loader answers. Without a current map it switches directly
     * without merging.
     */
    public final void selectCache(String fileName) {
        if(fileName.length() > 0) {
            if(this.currentMap != null) {
                if(fileName.equals(this.currentFileName)) {
                    return;
                }

                if((this.currentFileName == null) || (this.currentFileName.length() <= 0)) {
                    this.switchCache(fileName, true);
                    return;
                }

                AudioCacheService.putCacheMap(this.currentFileName, this.currentMap);
                this.saveCache(this.currentFileName);
            }

            this.switchCache(fileName, false);
        }
    }

    /**
     * A null URL or a null set counts as not pending.
     */
    final boolean isPending(String url) {
        return (this.pendingUrls != null) && (url != null) && this.pendingUrls.contains(url);
    }

    /**
     * Plain download without overwrite or autoplay.
     */
    public final boolean downloadItem(String url) {
        return this.download(url, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled; the downloader is told to stop, and the item
     * status changes when its CANCELLED broadcast comes back, not here.
     */
    public final void cancelDownload(String url) {
        if(this.currentMap != null) {
            if((url != null) && (url.length() > 0)) {
                CacheItem.ItemStatus status = this.currentMap.getStatus(url);
                if((status == CacheItem.ItemStatus.QUEUED) || (status == CacheItem.ItemStatus.DOWNLOADING)) {
                    Intent intent = new Intent("com.pelnovio.suarakicauburunglengkap.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", url);
                    intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TIMESTAMP", System.currentTimeMillis());
                    intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
                    this.startService(intent);
                }
            }
        }
    }

    /**
     * Returns true for any URL the current map reports cached, even if its path is empty; the
     * actual result arrives later as a DELETED or ERROR broadcast. When the file is already
     * missing, the item is marked unsaved and READY at once, with no broadcast.
     */
    public final boolean deleteItem(final String url) {
        if((this.currentMap != null) && ((url != null) && ((url.length() > 0) && (this.currentMap.isCached(url))))) {
            final String path = this.currentMap.getPath(url);
            if((path != null) && (path.length() > 0)) {
                if(new File(path).exists()) {
                    // Deletion runs in FileDeleteTask; the callback reads currentMap when the
                    // delete finishes, so it updates whichever map is current at that moment.
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public final void onDeleteResult(boolean deleted) {
                            if(deleted) {
                                AudioCacheService.this.currentMap.setSaved(url, false);
                                AudioCacheService.this.currentMap.setStatus(url, CacheItem.ItemStatus.READY);
                                AudioCacheService.this.broadcastDeleted(url, path);
                            }
                            else {
                                AudioCacheService.this.broadcastErrorMessage(url, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    }).execute(path);
                }
                else {
                    this.currentMap.setSaved(url, false);
                    this.currentMap.setStatus(url, CacheItem.ItemStatus.READY);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Returns CacheItem.empty() rather than null when there is no map.
     */
    public final CacheItem getItem(String key) {
        return this.currentMap != null ? this.currentMap.getItem(key) : CacheItem.empty();
    }

    public final boolean containsItem(String key) {
        return (this.currentMap != null) && this.currentMap.contains(key);
    }

    public final boolean hasFile(String key) {
        return (this.currentMap != null) && this.currentMap.isCached(key);
    }

    public final String getFilePath(String key) {
        return this.currentMap != null ? this.currentMap.getPath(key) : "";
    }

    public final String getFileName(String key) {
        return this.currentMap != null ? this.currentMap.getFileName(key) : "";
    }

    /**
     * Announces that a cache file finished loading or was merged in.
     */
    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Announces a cancelled load or save by file name.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each bind gets a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * broadcastManager is set first because every registration and broadcast uses it, NetworkUtils
     * is initialised before download can call isNetworkAvailable, and the channel exists before
     * any notification on API 26 and later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        NetworkUtils.init(this);
        AudioCacheMap.init(this);
        this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; this one has low importance and is hidden on the lock
        // screen, with no badge, lights or vibration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache", this.getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            this.notificationManager.createNotificationChannel(channel);
        }

        // The field initializer normally supplies the map; it is replaced only when null or the
        // shared EMPTY instance.
        if(this.currentMap == null) {
            this.currentMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), this.mapListener);
        }
        else if(this.currentMap == AudioCacheMap.EMPTY) {
            this.currentMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), this.mapListener);
        }

        // Status changes produce broadcasts only from here on.
        this.currentMap.statusListener = this.itemStatusListener;
        // Each receiver is registered once, guarded by its null check, and onDestroy unregisters
        // and nulls it again.
        if(this.downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            this.broadcastManager.registerReceiver(this.downloaderReceiver, downloaderFilter);
        }

        if(this.saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.pelnovio.suarakicauburunglengkap.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.pelnovio.suarakicauburunglengkap.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.pelnovio.suarakicauburunglengkap.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver();
            this.broadcastManager.registerReceiver(this.saverReceiver, saverFilter);
            // A newly registered saver receiver starts with no save in progress.
            this.savingFileName = "";
        }

        if(this.loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.pelnovio.suarakicauburunglengkap.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.pelnovio.suarakicauburunglengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.pelnovio.suarakicauburunglengkap.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.pelnovio.suarakicauburunglengkap.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            this.broadcastManager.registerReceiver(this.loaderReceiver, loaderFilter);
            this.loadingFileName = "";
        }

        if(this.updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter("com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            this.broadcastManager.registerReceiver(this.updaterReceiver, updaterFilter);
        }
    }

    /**
     * Receivers are unregistered before the final save and savingFileName is cleared, so that save
     * is not refused as a duplicate, though its result no longer reaches this instance. Listeners
     * are then detached because the map may still sit in the static registry and must not call
     * back into a destroyed service.
     */
    @Override
    public void onDestroy() {
        if(this.downloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if(this.saverReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.savingFileName = "";
        }

        if(this.loaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFileName = "";
        }

        if(this.updaterReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }

        this.saveCacheIfChanged();
        if(this.currentMap != null) {
            this.currentMap.statusListener = null;
            this.currentMap.mapListener = null;
        }

        this.currentMap = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * START only starts the service, and SET_ITEM is accepted but does nothing here. SAVE_CACHE
     * and LOAD_CACHE fall back to currentFileName when no name is given; SAVE_CACHE with
     * ONLY_IF_CHANGED saves only when hasChanges is true. START_NOT_STICKY means Android does not
     * restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if(!action.equals("com.pelnovio.suarakicauburunglengkap.AudioCache.action.START")) {
            if(action.equals("com.pelnovio.suarakicauburunglengkap.AudioCache.action.SAVE_CACHE")) {
                String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                if((fileName == null) || (fileName.length() == 0)) {
                    if((this.currentFileName != null) && (this.currentFileName.length() > 0)) {
                        fileName = this.currentFileName;
                    }
                }

                if((!intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.ONLY_IF_CHANGED", false)) || (this.hasChanges())) {
                    this.saveCache(fileName);
                }
            }
            else if(action.equals("com.pelnovio.suarakicauburunglengkap.AudioCache.action.LOAD_CACHE")) {
                String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                if((fileName == null) || (fileName.length() == 0)) {
                    if((this.currentFileName != null) && (this.currentFileName.length() > 0)) {
                        fileName = this.currentFileName;
                    }
                }

                this.startLoader(fileName);
            }
            else if(!action.equals("com.pelnovio.suarakicauburunglengkap.AudioCache.action.SET_ITEM")) {
                if(action.equals("com.pelnovio.suarakicauburunglengkap.AudioCache.action.DOWNLOAD")) {
                    // A missing URL extra makes download return false.
                    this.download(intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI"), intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.OVERWRITE", false), intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.AUTOPLAY", false), intent.getParcelableExtra("com.pelnovio.suarakicauburunglengkap.extra.AUTOPLAY_INTENT"));
                }
                else if(action.equals("com.pelnovio.suarakicauburunglengkap.AudioCache.action.DELETE")) {
                    this.deleteItem(intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI"));
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Returning true asks Android to call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Handles results of AudioCacheLoader, telling merge requests from requestLoad apart from
     * normal loads by the MERGE_AND_DELETE extra.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public AudioCacheLoaderReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.pelnovio.suarakicauburunglengkap.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                if((fileName != null) && (fileName.length() > 0)) {
                    if(intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.MERGE_AND_DELETE", false)) {
                        boolean merged = false;
                        // Merge the loaded cache into the current one, then delete its file and forget it
                        if((fileName.length() > 0) && (!fileName.equals(AudioCacheService.this.currentFileName))) {
                            // The loaded map is found through the registry under the loaded file
                            // name; if it is absent nothing is merged and no LOADED is sent.
                            AudioCacheMap loadedMap = AudioCacheService.getCacheMap(fileName);
                            if(loadedMap != null) {
                                loadedMap.mapListener = AudioCacheService.this.mapListener;
                                loadedMap.statusListener = AudioCacheService.this.itemStatusListener;
                                // Entries of the current map are merged into the loaded one, which
                                // then becomes current and is registered under the current file
                                // name, not the loaded one.
                                if((loadedMap != AudioCacheService.this.currentMap) && (AudioCacheService.this.currentMap != null)) {
                                    loadedMap.mergeFrom(AudioCacheService.this.currentMap);
                                }

                                AudioCacheService.this.currentMap = loadedMap;
                                AudioCacheService.putCacheMap(AudioCacheService.this.currentFileName, AudioCacheService.this.currentMap);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory; the delete result is ignored.
                                File file = AudioCacheService.this.getFileStreamPath(fileName);
                                String filePath = file.getAbsolutePath();
                                if(file.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public final void onDeleteResult(boolean deleted) {
                                        }
                                    }).execute(filePath);
                                }

                                // Flags the merged file so requestLoad will not load it again,
                                // then drops its registry entry.
                                AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                                if((fileName.length() > 0) && (AudioCacheService.cacheMaps != null)) {
                                    AudioCacheService.cacheMaps.remove(fileName);
                                }

                                merged = true;
                            }
                        }

                        // Only a merge that happened counts as a change, so the merged map is
                        // saved at the next check.
                        if(merged) {
                            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(fileName);
                        }
                    }
                    else if(fileName.equals(AudioCacheService.this.currentFileName)) {
                        // A normal load is applied only while its file is still selected; with
                        // merge true, items added to the current map during loading are merged
                        // into the registered map when it is a different object.
                        AudioCacheService.this.switchCache(fileName, true);
                        if(fileName.equals(AudioCacheService.this.pendingLoadFileName)) {
                            AudioCacheService.this.pendingLoadFileName = "";
                        }

                        // Stamped as a change so the loaded state is saved later.
                        AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(fileName);
                        AudioCacheService.this.loadingFileName = "";
                    }
                }
            }
            else if("com.pelnovio.suarakicauburunglengkap.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                // Only the load this service is waiting for is reported and cleared.
                if((fileName != null) && (fileName.equals(AudioCacheService.this.loadingFileName))) {
                    AudioCacheService.this.broadcastCancelled(fileName);
                    AudioCacheService.this.loadingFileName = "";
                }
            }
            else {
                // A missing file from a merge request is flagged so it is not requested again; for
                // a normal load it becomes a generic error.
                if("com.pelnovio.suarakicauburunglengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                    String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                    if(intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.MERGE_AND_DELETE", false)) {
                        AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                    }
                    else if((fileName != null) && (fileName.equals(AudioCacheService.this.loadingFileName))) {
                        AudioCacheService.this.broadcastError();
                        AudioCacheService.this.loadingFileName = "";
                    }

                    return;
                }

                // Errors of merge requests are dropped silently; normal load errors are reported
                // only when they match loadingFileName.
                if("com.pelnovio.suarakicauburunglengkap.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                    String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                    if(!intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.MERGE_AND_DELETE", false)) {
                        if((fileName != null) && (fileName.equals(AudioCacheService.this.loadingFileName))) {
                            AudioCacheService.this.broadcastError();
                            AudioCacheService.this.loadingFileName = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * After any outcome of the save in progress, savingFileName is cleared and a deferred load, if
     * any, is started; broadcasts for other names are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public AudioCacheSaverReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.pelnovio.suarakicauburunglengkap.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                if((fileName != null) && (fileName.equals(AudioCacheService.this.savingFileName))) {
                    // lastSaveTime is the time the save started, so a change made while it ran
                    // stays unsaved; e.g. a change at 1010 during a save that started at 1000
                    // leaves hasChanges true
                    AudioCacheService.this.lastSaveTime = AudioCacheService.this.saveStartTime;
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME", fileName);
                    AudioCacheService.this.broadcastManager.sendBroadcast(savedIntent);
                    AudioCacheService.this.savingFileName = "";
                    if((AudioCacheService.this.pendingLoadFileName != null) && (AudioCacheService.this.pendingLoadFileName.length() > 0)) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingLoadFileName);
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                }
            }
            else if("com.pelnovio.suarakicauburunglengkap.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                if(fileName != null) {
                    if(fileName.equals(AudioCacheService.this.savingFileName)) {
                        // Cancellation is forwarded as a CANCELLED broadcast with the file name.
                        AudioCacheService.this.broadcastCancelled(fileName);
                        AudioCacheService.this.savingFileName = "";
                        if((AudioCacheService.this.pendingLoadFileName != null) && (AudioCacheService.this.pendingLoadFileName.length() > 0)) {
                            AudioCacheService.this.startLoader(AudioCacheService.this.pendingLoadFileName);
                            AudioCacheService.this.pendingLoadFileName = "";
                        }

                        return;
                    }
                }
            }
            else if("com.pelnovio.suarakicauburunglengkap.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FILENAME");
                if((fileName != null) && (fileName.equals(AudioCacheService.this.savingFileName))) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFileName = "";
                    if((AudioCacheService.this.pendingLoadFileName != null) && (AudioCacheService.this.pendingLoadFileName.length() > 0)) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingLoadFileName);
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results of AudioCacheUpdater, which FileDownloaderReceiver starts for downloads that
     * belong to a cache file other than the selected one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public AudioCacheUpdaterReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.KEY");
                if((key != null) && (key.length() > 0)) {
                    String path = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.PATH");
                    // A PendingIntent that was cancelled in the meantime is ignored.
                    if(intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.pelnovio.suarakicauburunglengkap.extra.AUTOPLAY_INTENT");
                        if(autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            }
                            catch(PendingIntent.CanceledException ignored) {
                            }
                        }
                    }

                    // Only pending downloads reduce activeDownloads; DOWNLOADED is broadcast
                    // either way.
                    if(AudioCacheService.this.isPending(key)) {
                        if(AudioCacheService.this.pendingUrls != null) {
                            AudioCacheService.this.pendingUrls.remove(key);
                            if(AudioCacheService.this.pendingUrls.isEmpty()) {
                                AudioCacheService.this.pendingUrls = null;
                            }
                        }

                        AudioCacheService.this.broadcastDownloaded(key, path);
                        // At zero the last download has ended: the map is saved if changed and the
                        // notification is removed along with the foreground state.
                        --AudioCacheService.this.activeDownloads;
                        if(AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveCacheIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                    else {
                        AudioCacheService.this.broadcastDownloaded(key, path);
                    }
                }
            }
            else if("com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // A cancelled update only settles the pending entry and the counter; no broadcast
                // is sent.
                String key = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.KEY");
                if((key != null) && (key.length() > 0)) {
                    if(AudioCacheService.this.isPending(key)) {
                        if(AudioCacheService.this.pendingUrls != null) {
                            AudioCacheService.this.pendingUrls.remove(key);
                            if(AudioCacheService.this.pendingUrls.isEmpty()) {
                                AudioCacheService.this.pendingUrls = null;
                            }
                        }

                        --AudioCacheService.this.activeDownloads;
                        if(AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveCacheIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            }
            else if("com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // An update error likewise only settles the pending entry and the counter.
                String key = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.KEY");
                if((key != null) && ((key.length() > 0) && (AudioCacheService.this.isPending(key)))) {
                    if(AudioCacheService.this.pendingUrls != null) {
                        AudioCacheService.this.pendingUrls.remove(key);
                        if(AudioCacheService.this.pendingUrls.isEmpty()) {
                            AudioCacheService.this.pendingUrls = null;
                        }
                    }

                    --AudioCacheService.this.activeDownloads;
                    if(AudioCacheService.this.activeDownloads <= 0) {
                        AudioCacheService.this.activeDownloads = 0;
                        AudioCacheService.this.saveCacheIfChanged();
                        AudioCacheService.this.stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Receives FileDownloader progress and results. Each result is applied to the current map when
     * it was started for the selected cache or its URL is already in the current map, and
     * activeDownloads is decremented for URLs that were pending or belong to the current cache.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.AUDIO_CACHE_FILENAME");
            // Whether the broadcast belongs to the cache that is currently selected
            boolean isCurrentCache = (cacheFileName != null) && cacheFileName.equals(AudioCacheService.this.currentFileName);
            if("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String url = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI");
                if((url != null) && (url.length() > 0)) {
                    // Also marks the URL pending, so a download started elsewhere is tracked here
                    // too.
                    if((isCurrentCache) || (AudioCacheService.this.currentMap.contains(url))) {
                        String toPath = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH");
                        AudioCacheService.this.currentMap.setStatus(url, CacheItem.ItemStatus.DOWNLOADING);
                        AudioCacheService.this.trackPending(url);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", url);
                        downloadingIntent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH", toPath);
                        AudioCacheService.this.broadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }

            if("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String url = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI");
                if((url != null) && (url.length() > 0)) {
                    if((isCurrentCache) || (AudioCacheService.this.currentMap.contains(url))) {
                        String toPath = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH");
                        // Marked saved and DOWNLOADED before any broadcast, so listeners see the
                        // final state.
                        AudioCacheService.this.currentMap.setSaved(url, true);
                        AudioCacheService.this.currentMap.setStatus(url, CacheItem.ItemStatus.DOWNLOADED);
                        if(intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.pelnovio.suarakicauburunglengkap.extra.AUTOPLAY_INTENT");
                            if(autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                }
                                catch(PendingIntent.CanceledException ignored) {
                                }
                            }
                        }

                        // Computed before the URL leaves the set; for the current cache it counts
                        // as pending even when not tracked.
                        boolean wasPending = (isCurrentCache) || (AudioCacheService.this.isPending(url));
                        if(AudioCacheService.this.pendingUrls != null) {
                            AudioCacheService.this.pendingUrls.remove(url);
                            if(AudioCacheService.this.pendingUrls.isEmpty()) {
                                AudioCacheService.this.pendingUrls = null;
                            }
                        }

                        AudioCacheService.this.broadcastDownloaded(url, toPath);
                        if(wasPending) {
                            --AudioCacheService.this.activeDownloads;
                            if(AudioCacheService.this.activeDownloads <= 0) {
                                AudioCacheService.this.activeDownloads = 0;
                                AudioCacheService.this.saveCacheIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }

                    if(!isCurrentCache) {
                        // The download belongs to another cache file, so let the updater record it there
                        String toPath = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH");
                        if(cacheFileName != null) {
                            if(cacheFileName.length() > 0) {
                                // The updater is started only with a non-empty cache name, URL and
                                // target path.
                                if((url != null) && ((url.length() > 0) && !((toPath == null) || (toPath.length() <= 0)))) {
                                    Intent updaterIntent = new Intent("com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                                    // All downloader extras are copied, including AUTOPLAY and
                                    // AUTOPLAY_INTENT, and KEY and PATH are added for the updater.
                                    updaterIntent.putExtras(intent.getExtras());

                                    updaterIntent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.AUDIO_CACHE_FILENAME", cacheFileName);
                                    updaterIntent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.KEY", url);
                                    updaterIntent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.PATH", toPath);
                                    ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                                }
                            }
                        }
                    }
                }
            }
            else if("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String url = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI");
                if((url != null) && (url.length() > 0)) {
                    if((isCurrentCache) || (AudioCacheService.this.currentMap.contains(url))) {
                        long progressBytes = intent.getLongExtra("com.pelnovio.suarakicauburunglengkap.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.pelnovio.suarakicauburunglengkap.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH");
                        String displayName = "";
                        if(toPath != null) {
                            // Shows only the file name: the part after the last '/', else after
                            // the last backslash, else the whole path; for example
                            // /cache/audio/song.mp3 becomes song.mp3.
                            int separatorIndex = toPath.lastIndexOf('/');
                            if(separatorIndex < 0) {
                                separatorIndex = toPath.lastIndexOf('\\');
                            }

                            if(separatorIndex >= 0) {
                                displayName = toPath.substring(separatorIndex + 1);
                            }
                            else {
                                displayName = toPath;
                            }
                        }

                        // Byte counts are cast to int for setProgress; the notification is updated
                        // in place under the id used for startForeground.
                        Notification notification = AudioCacheService.this.getNotificationBuilder().setContentText(displayName).setProgress(((int)totalBytes), ((int)progressBytes), false).build();
                        AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            else if("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI");
                if((url != null) && (url.length() > 0)) {
                    if((isCurrentCache) || (AudioCacheService.this.currentMap.contains(url))) {
                        // Status is set for any matching URL, while the counter changes only for
                        // pending URLs or the current cache.
                        AudioCacheService.this.currentMap.setStatus(url, CacheItem.ItemStatus.CANCELLED);
                        if((isCurrentCache) || (AudioCacheService.this.isPending(url))) {
                            if(AudioCacheService.this.pendingUrls != null) {
                                AudioCacheService.this.pendingUrls.remove(url);
                                if(AudioCacheService.this.pendingUrls.isEmpty()) {
                                    AudioCacheService.this.pendingUrls = null;
                                }
                            }

                            --AudioCacheService.this.activeDownloads;
                            if(AudioCacheService.this.activeDownloads <= 0) {
                                AudioCacheService.this.activeDownloads = 0;
                                AudioCacheService.this.saveCacheIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                }
            }
            else if("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI");
                if((url != null) && (url.length() > 0)) {
                    if((isCurrentCache) || (AudioCacheService.this.currentMap.contains(url))) {
                        AudioCacheService.this.currentMap.setStatus(url, CacheItem.ItemStatus.ERROR);
                        // An error with a message is forwarded with that message and the URL;
                        // without one, the generic error is sent instead.
                        String errorMessage = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.ERROR_MESSAGE");
                        if((errorMessage != null) && (errorMessage.length() > 0)) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.ERROR_MESSAGE", errorMessage);
                            errorIntent.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FILE", url);
                            AudioCacheService.this.broadcastManager.sendBroadcast(errorIntent);
                        }
                        else {
                            AudioCacheService.this.broadcastError();
                        }

                        if((isCurrentCache) || (AudioCacheService.this.isPending(url))) {
                            if(AudioCacheService.this.pendingUrls != null) {
                                AudioCacheService.this.pendingUrls.remove(url);
                                if(AudioCacheService.this.pendingUrls.isEmpty()) {
                                    AudioCacheService.this.pendingUrls = null;
                                }
                            }

                            --AudioCacheService.this.activeDownloads;
                            if(AudioCacheService.this.activeDownloads <= 0) {
                                AudioCacheService.this.activeDownloads = 0;
                                AudioCacheService.this.saveCacheIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

}
