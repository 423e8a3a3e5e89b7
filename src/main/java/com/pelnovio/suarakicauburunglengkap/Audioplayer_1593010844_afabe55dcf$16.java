/*
 * Load callback tied to one player and one AudioItem: a finished load goes to the player's
 * streaming-track handler along with that item, and a status message is kept as lastLoadError only
 * for codes -3 and -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593010844_afabe55dcf$16
  implements AudioLoader.LoadCallback
{
  final Audioplayer_1593010844_afabe55dcf player;
  final AudioItem item;
  
  Audioplayer_1593010844_afabe55dcf$16(Audioplayer_1593010844_afabe55dcf player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(MediaLoadResult result)
  {
    this.player.handleMediaLoaderCompletedForStreamingTrack(this.item, result);
  }
  
  @Override
  public final void onStatus(String message, int code)
  {
    // Any other code is dropped, and the earlier lastLoadError stays in place.
    if ((code != -3) && (code != -1)) {
      return;
    }
    this.player.lastLoadError = message;
  }
}
