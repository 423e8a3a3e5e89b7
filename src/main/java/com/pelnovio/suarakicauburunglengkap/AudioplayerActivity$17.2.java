package com.pelnovio.suarakicauburunglengkap;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity this$0;
    final AudioItem val$track;

    AudioplayerActivity$17(AudioplayerActivity this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$track = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$track.title;
        // A null trackInfo blanks artist, album and year. The comment is blank in every case.
        if(trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$track.location;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
