package com.pelnovio.suarakicauburunglengkap;

/**
 * Replaces the progress dialog 3 with dialog 2, filled from the fetched info.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$17(AudioplayerActivity this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        this$0.trackInfoUrl = val$item.url;
        // A null result writes empty strings, so values from an earlier track do not carry over.
        if (trackInfo != null) {
            this$0.trackInfoTitle = trackInfo.title;
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
        } else {
            this$0.trackInfoTitle = "";
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = val$item.description;
        AudioplayerActivity.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        AudioplayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
