/*
 * Callback that gets the fetched track info for one item: it fills the activity's info fields from
 * the track, or with blanks when none arrived, and replaces dialog 3 with dialog 2.
 */
package com.pelnovio.suarakicauburunglengkap;

/**
 * Fills the track info fields from the received track info and shows the track info dialog.
 */
final class Audioplayer_1593012082_431a31de34$17 implements TrackInfoCallback {
	final Audioplayer_1593012082_431a31de34 audioplayer_1593012082_431a31de34;
	
	final AudioItem item;
	
	Audioplayer_1593012082_431a31de34$17(Audioplayer_1593012082_431a31de34 activity, AudioItem item) {
		audioplayer_1593012082_431a31de34 = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo track) 
	{
		// Dialog 3 is removed before anything else so it never stays open alongside dialog 2.
		audioplayer_1593012082_431a31de34.removeDialog(3);
		audioplayer_1593012082_431a31de34.clearTrackInfo(audioplayer_1593012082_431a31de34);
		audioplayer_1593012082_431a31de34.infoTitle = item.title;
		// A null track still shows the dialog, with artist, album and genre set to empty strings.
		if (track != null) {
			audioplayer_1593012082_431a31de34.infoArtist	= track.artist;
			audioplayer_1593012082_431a31de34.infoAlbum	= track.album;
			audioplayer_1593012082_431a31de34.infoGenre 	= track.genre;
		} else {
			audioplayer_1593012082_431a31de34.infoArtist 		= "";
			audioplayer_1593012082_431a31de34.infoAlbum 	= "";
			audioplayer_1593012082_431a31de34.infoGenre 	= "";
		}
		audioplayer_1593012082_431a31de34.infoComment 	= "";
		audioplayer_1593012082_431a31de34.infoDescription 		= item.description;
		// The fields are refreshed only after every info value is assigned, and playback is reset
		// before dialog 2 opens.
		audioplayer_1593012082_431a31de34.refreshTrackFields(audioplayer_1593012082_431a31de34);
		audioplayer_1593012082_431a31de34.trackInfoShown = true;
		audioplayer_1593012082_431a31de34.resetPlayback(audioplayer_1593012082_431a31de34);
		audioplayer_1593012082_431a31de34.showDialog(2);
	}
}
