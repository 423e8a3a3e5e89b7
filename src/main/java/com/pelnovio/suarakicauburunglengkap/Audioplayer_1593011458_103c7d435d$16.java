/*
 * Listens for track data on one audio item: a result goes to the activity through applyTrackData,
 * and an error message is kept only for codes -3 and -1.
 */
package com.pelnovio.suarakicauburunglengkap;

final class Audioplayer_1593011458_103c7d435d$16
  implements TrackDataLoader.ResultListener
{
  final Audioplayer_1593011458_103c7d435d activity;
  final AudioItem item;
  
   Audioplayer_1593011458_103c7d435d$16(Audioplayer_1593011458_103c7d435d paramAudioplayer_1593011458_103c7d435d, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1593011458_103c7d435d;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onResult(TrackData paramTrackData)
  {
    Audioplayer_1593011458_103c7d435d.applyTrackData(this.activity, this.item, paramTrackData);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Any other code leaves the activity's earlier errorMessage unchanged.
    if ((code == -3) || (code == -1))
     this.activity.errorMessage = message;
  }
}
