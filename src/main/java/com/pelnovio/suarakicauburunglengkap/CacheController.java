package com.pelnovio.suarakicauburunglengkap;

import android.app.PendingIntent;

/**
 * What the page calls on the bound AudioCacheService (through ServiceBinder.getService) to
 * select a cache, download, cancel and delete tracks, and read each track's cache item. Keys are
 * the tracks' URLs.
 */
public interface CacheController {
    /** Selects the cache saved under fileName in the app's private files, loading it if needed. */
    void selectCache(String fileName);

    /**
     * Downloads url into the cache; with autoplay the autoplayIntent is sent once the file is
     * downloaded. False when it can't start (no cache, no URL, no network).
     */
    boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void cancelDownload(String url);

    boolean deleteItem(String url);

    CacheItem getItem(String key);
}
