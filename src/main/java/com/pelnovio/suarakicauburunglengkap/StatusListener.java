package com.pelnovio.suarakicauburunglengkap;

/** Told each time an AudioCacheMap item's status is set. */
public interface StatusListener {
    void onStatusChanged(String key, CacheItem.ItemStatus status);
}
