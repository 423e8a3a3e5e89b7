package com.pelnovio.suarakicauburunglengkap;

/** One track of a playlist: a file bundled in the app's assets, or a remote URL. */
public class AudioItem {
    /** Track type of a file under the app's assets. */
    static final String TYPE_ASSET = "asset";
    /** Track type of a remote file that is downloaded into the audio cache before it plays. */
    static final String TYPE_URL = "url";

    final String path;
    final String title;
    final String description;
    final String type;

    AudioItem(String path, String title, String description, String type) {
        this.path = path;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    boolean isRemote() {
        return TYPE_URL.equals(type);
    }
}
