/*
 * Runnable that shows the info dialog for an item when no track data is available: artist, album,
 * genre and comment are blanked, and the title and description come from the item itself.
 */
package com.pelnovio.suarakicauburunglengkap;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
final class Audioplayer_1593012082_431a31de34$18 implements Runnable {
	final Audioplayer_1593012082_431a31de34 audioplayer_1593012082_431a31de34;
	
	final AudioItem item;
	
	Audioplayer_1593012082_431a31de34$18(Audioplayer_1593012082_431a31de34 activity, AudioItem item) {
		audioplayer_1593012082_431a31de34 = activity;
		this.item = item;
	}
	
	@Override
	public final void run() 
	{
		audioplayer_1593012082_431a31de34.removeDialog(3);
		audioplayer_1593012082_431a31de34.clearTrackInfo(audioplayer_1593012082_431a31de34);
		// Playback is reset before the fields are filled; none of these fields is read until
		// refreshTrackFields.
		audioplayer_1593012082_431a31de34.resetPlayback(audioplayer_1593012082_431a31de34);
		audioplayer_1593012082_431a31de34.infoTitle = item.title;
		audioplayer_1593012082_431a31de34.infoArtist 		= "";
		audioplayer_1593012082_431a31de34.infoAlbum 	= "";
		audioplayer_1593012082_431a31de34.infoGenre 	= "";
		audioplayer_1593012082_431a31de34.infoComment 	= "";
		audioplayer_1593012082_431a31de34.infoDescription 		= item.description;
		audioplayer_1593012082_431a31de34.refreshTrackFields(audioplayer_1593012082_431a31de34);
		// The shown flag is set before showDialog(2), the same order the track-info callback uses.
		audioplayer_1593012082_431a31de34.trackInfoShown = true;
		audioplayer_1593012082_431a31de34.showDialog(2);
	}
}
