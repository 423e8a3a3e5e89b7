/*
 * Callback for one track load: a result is passed with the activity and item to handleLoadedTrack,
 * and an error keeps its message only for codes -3 and -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593015467_8b1cb64e35$16
implements AudioLoader.LoadCallback
{
  final Audioplayer_1593015467_8b1cb64e35 outer;
  final AudioItem item;

	Audioplayer_1593015467_8b1cb64e35$16(Audioplayer_1593015467_8b1cb64e35 paramActivity, AudioItem paramAudioItem)
  {
    this.outer = paramActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onLoaded(TrackInfo2 result)
  {
    Audioplayer_1593015467_8b1cb64e35.handleLoadedTrack(this.outer, this.item, result);
  }

  @Override
  public final void onError(String message, int responseCode)
  {
    if ((responseCode == -3) || (responseCode == -1))
    {
      this.outer.errorMessage = message;
    }

  }
}
