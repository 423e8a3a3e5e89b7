package com.pelnovio.suarakicauburunglengkap;

/**
 * One track of the audio cache: the path of its file, its size, whether the file is saved
 * (downloaded and not deleted since), and its download status.
 */
public class CacheItem {
    /** READY: nothing in flight; the others follow a download from request to its end. */
    public enum ItemStatus { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    String path;
    int size;
    boolean saved;
    ItemStatus status;

    CacheItem(String path, int size, boolean saved, ItemStatus status) {
        this.path = path;
        this.size = size;
        this.saved = saved;
        this.status = status;
    }

    /** The item of a track that is not in the cache: no path, not saved, READY. */
    static CacheItem empty() {
        return new CacheItem("", 0, false, ItemStatus.READY);
    }
}
