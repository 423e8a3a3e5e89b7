package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/** Reads a track's tags with MediaMetadataRetriever, from the app's assets or the cached file. */
class AudioLoader {
    /** The track could not be read. */
    static final int ERROR_READ = -1;
    /** The track was read, but has no tags. */
    static final int ERROR_NO_TAGS = -2;
    /** The track can't be reached, e.g. a remote track that is not downloaded. */
    static final int ERROR_UNREACHABLE = -3;

    interface LoadCallback {
        void onLoaded(TrackInfo2 trackInfo2);

        void onError(String message, int code);
    }

    /**
     * Reads item's tags on the calling thread and reports them to callback; returns whether it
     * reported onLoaded.
     */
    static boolean load(Context context, AudioItem item, LoadCallback callback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (item.isRemote()) {
                String path = AudioService.getCachedPath(item);
                if (path == null) {
                    callback.onError(context.getString(R.string.track_not_downloaded), ERROR_UNREACHABLE);
                    return false;
                }
                retriever.setDataSource(path);
            } else {
                try (AssetFileDescriptor descriptor = context.getAssets().openFd(item.path)) {
                    retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                }
            }
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            if (artist == null && album == null && genre == null) {
                callback.onError(context.getString(R.string.track_has_no_tags), ERROR_NO_TAGS);
                return false;
            }
            callback.onLoaded(new TrackInfo2(artist, album, genre));
            return true;
        } catch (Exception e) {
            callback.onError(String.valueOf(e.getMessage()), ERROR_READ);
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
