/*
 * When the MediaPlayer reaches the end of a track, playback is stopped through the adapter's
 * stopPlayback.
 */
package app.adapters;

import android.media.MediaPlayer;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

  public final ChatAdapter adapter;

  public PlaybackCompletionListener(final ChatAdapter chatAdapter) {
    this.adapter = chatAdapter;
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    adapter.stopPlayback();
  }
}
