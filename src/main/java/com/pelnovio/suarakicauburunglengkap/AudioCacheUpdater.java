package com.pelnovio.suarakicauburunglengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * SET_DOWNLOADED marks KEY downloaded at PATH in the cache saved under AUDIO_CACHE_FILENAME (the
 * registered map if there is one, else the file's map, else a new one) and saves that cache.
 * Answers SAVED, ERROR, or CANCELLED when the updater was destroyed first; each answer carries
 * the request's extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT). Started with
 * startForegroundService, so it runs in the foreground.
 */
public class AudioCacheUpdater extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super(AudioCacheUpdater.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.savingNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String fileName = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.KEY");
        String result = "CANCELLED";
        if (!cancelled) {
            try {
                AudioCacheMap map = AudioCacheService.getCacheMap(fileName);
                if (map == null) {
                    map = getFileStreamPath(fileName).exists() ? AudioCacheMap.read(this, fileName)
                            : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
                map.setFilePath(key, intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.PATH"));
                map.setSaved(key, true);
                map.setStatus(key, CacheItem.ItemStatus.DOWNLOADED);
                map.write(this, fileName);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        Intent broadcast = new Intent("com.pelnovio.suarakicauburunglengkap.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
