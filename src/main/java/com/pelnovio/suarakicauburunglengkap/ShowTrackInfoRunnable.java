/*
 * Runnable that shows dialog 2 with only the item's title and description, and empty strings for
 * artist, album, year and comment.
 */
package com.pelnovio.suarakicauburunglengkap;

final class ShowTrackInfoRunnable implements Runnable {

  private final AudioplayerActivity owner;
  private final  AudioItem item;
  
  ShowTrackInfoRunnable(AudioplayerActivity owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
	    owner.removeDialog(3);
	    AudioplayerActivity.clearTrackInfo(owner);
	    // Playback is reset before the fields are filled here, while AudioInfoCallback resets it
	    // after setting trackInfoShown.
	    AudioplayerActivity.resetPlayback(owner);
	    owner.infoTitle = item.title;
	    owner.infoArtist = "";
	    owner.infoAlbum = "";
	    owner.infoYear = "";
	    owner.infoComment = "";
	    owner.infoDescription = item.description;
	    AudioplayerActivity.refreshTrackFields(owner);
	    owner.trackInfoShown = true;
	   
	    owner.showDialog(2);
	  }
}
