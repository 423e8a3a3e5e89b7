package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1600703506_f4972d4b54$18 implements Runnable {
    final Audioplayer_1600703506_f4972d4b54 activity;
    final AudioItem item;

    Audioplayer_1600703506_f4972d4b54$18(Audioplayer_1600703506_f4972d4b54 audioplayer_1600703506_f4972d4b54, AudioItem audioitem) {
        activity = audioplayer_1600703506_f4972d4b54;
        item = audioitem;
    }

    /**
     * Shows dialog 2 with only the item's title and file name, like a null trackinfo. Here
     * resetPlayback runs before the fields are filled, not after as in the track-info callback.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1600703506_f4972d4b54.clearTrackInfo(activity);
        Audioplayer_1600703506_f4972d4b54.resetPlayback(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoFileName = item.fileName;
        Audioplayer_1600703506_f4972d4b54.refreshTrackFields(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
