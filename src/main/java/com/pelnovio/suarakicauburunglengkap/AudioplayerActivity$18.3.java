package com.pelnovio.suarakicauburunglengkap;

/**
 * Fallback with no tag data. It shows dialog 2 with only the item's URL and description, and
 * clears the other fields.
 */
final class AudioplayerActivity$18 implements java.lang.Runnable {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$18(AudioplayerActivity this$0, AudioItem
            val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        AudioplayerActivity.access$5500(this$0);
        this$0.trackInfoUrl = val$item.url;
        this$0.trackInfoTitle = "";
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = val$item.description;
        AudioplayerActivity.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}
