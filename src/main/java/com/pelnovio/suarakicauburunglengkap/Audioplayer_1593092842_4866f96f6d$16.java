/*
 * Load callback for one AudioItem. A successful load is passed with the item to handleLoadedTrack.
 * An error with code -3 or -1 stores the url in the player's failedUrl; other codes are ignored.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593092842_4866f96f6d$16
  implements AudioLoader.LoadCallback
{
  final Audioplayer_1593092842_4866f96f6d player;
  final AudioItem item;

  Audioplayer_1593092842_4866f96f6d$16(Audioplayer_1593092842_4866f96f6d activity, AudioItem aItem)
  {
    this.player = activity;
    this.item = aItem;
  }

  @Override
  public final void onLoaded(LoadedTrackInfo info)
  {
    Audioplayer_1593092842_4866f96f6d.handleLoadedTrack(this.player, this.item, info);
  }

  @Override
  public final void onError(String url, int errorCode)
  {
    if ((errorCode == -3) || (errorCode == -1))
      this.player.failedUrl = url;
  }
}
