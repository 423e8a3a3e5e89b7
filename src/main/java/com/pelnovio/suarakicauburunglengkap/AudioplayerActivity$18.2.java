package com.pelnovio.suarakicauburunglengkap;

/**
 * Fallback that shows dialog 2 with only the title and location filled in.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity this$0;
    final AudioItem val$track;

    AudioplayerActivity$18(AudioplayerActivity this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$track = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        AudioplayerActivity.access$5500(this.this$0);
        // All other info fields are cleared so values from a previously shown track do not carry
        // over.
        this.this$0.infoTitle = this.val$track.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$track.location;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
