package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's items by key (a track's URL). Holds at most capacity items: adding one more
 * drops the oldest and deletes its file, which mapListener hears of. setStatus and
 * setSizeAndStatus tell statusListener. The loader, saver and updater use maps on their worker
 * threads, so access is synchronized.
 */
public class AudioCacheMap {
    interface MapListener {
        void onFileDeleted(String key, String path, boolean deleted);
    }

    /** Stands for no map; AudioCacheService.onCreate replaces it. */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);
    /** The downloads' directory, under the app's cache dir; set by init. */
    private static String directory = "";

    private final int capacity;
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            if (size() <= capacity) {
                return false;
            }
            String path = eldest.getValue().path;
            if (eldest.getValue().saved && path.length() > 0) {
                boolean deleted = new File(path).delete();
                if (mapListener != null) {
                    mapListener.onFileDeleted(eldest.getKey(), path, deleted);
                }
            }
            return true;
        }
    };
    volatile MapListener mapListener;
    volatile StatusListener statusListener;

    AudioCacheMap(int capacity, MapListener mapListener) {
        this.capacity = capacity;
        this.mapListener = mapListener;
    }

    /** AudioCacheService.onCreate calls this with its context. */
    static void init(Context context) {
        directory = new File(context.getCacheDir(), "audio").getAbsolutePath();
    }

    /** Reads a map that write saved; FileNotFoundException when there is no such file. */
    static AudioCacheMap read(Context context, String fileName) throws IOException {
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(context.getFileStreamPath(fileName))))) {
            for (int count = in.readInt(); count > 0; count--) {
                map.items.put(in.readUTF(), new CacheItem(in.readUTF(), in.readInt(), in.readBoolean(), CacheItem.ItemStatus.valueOf(in.readUTF())));
            }
        }
        return map;
    }

    /** Saves the items to fileName in the app's private files. */
    synchronized void write(Context context, String fileName) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(context.getFileStreamPath(fileName))))) {
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.path);
                out.writeInt(item.size);
                out.writeBoolean(item.saved);
                out.writeUTF(item.status.name());
            }
        }
    }

    /** The key's item, added empty when missing. */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }

    synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /** Whether the key's file has been downloaded (and not deleted since). */
    synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.saved;
    }

    /** A copy of the key's item; CacheItem.empty() for an unknown key. */
    synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? new CacheItem(item.path, item.size, item.saved, item.status) : CacheItem.empty();
    }

    synchronized CacheItem.ItemStatus getStatus(String key) {
        return getItem(key).status;
    }

    void setStatus(String key, CacheItem.ItemStatus status) {
        synchronized (this) {
            item(key).status = status;
        }
        StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    synchronized void setSize(String key, int size) {
        item(key).size = size;
    }

    void setSizeAndStatus(String key, int size, CacheItem.ItemStatus status) {
        synchronized (this) {
            item(key).size = size;
        }
        setStatus(key, status);
    }

    synchronized void setSaved(String key, boolean saved) {
        item(key).saved = saved;
    }

    /** "" for an unknown key. */
    synchronized String getPath(String key) {
        return getItem(key).path;
    }

    synchronized void setFilePath(String key, String path) {
        item(key).path = path;
    }

    /**
     * A file in getDirectory() named after the URL's file name, prefixed with the URL's hash so
     * two URLs with the same file name get different files; e.g.
     * "http://localhost:8765/kenari.wav" gives ".../audio/<hash>_kenari.wav".
     */
    String generatePath(String url) {
        String name = Integer.toHexString(url.hashCode()) + "_" + URLUtil.guessFileName(url, null, null);
        return new File(getDirectory(), name).getAbsolutePath();
    }

    /** The name of the key's file; "" for an unknown key. */
    String getFileName(String key) {
        String path = getPath(key);
        return path.length() > 0 ? new File(path).getName() : "";
    }

    String getDirectory() {
        return directory;
    }

    /** Adds other's items, which replace this map's items of the same keys. */
    void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> merged = new LinkedHashMap<>();
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                CacheItem item = entry.getValue();
                merged.put(entry.getKey(), new CacheItem(item.path, item.size, item.saved, item.status));
            }
        }
        synchronized (this) {
            items.putAll(merged);
        }
    }
}
