/*
 * Keeps a seek bar and time label in step with the adapter's MediaPlayer by re-posting itself on
 * the adapter's playback handler every 100 ms.
 */
package app.adapters;

import android.widget.SeekBar;

import com.alravio.withu.modules.customviews.CustomTextView;

public class PlaybackProgressUpdater implements Runnable {

  public final SeekBar seekBar;
  public final CustomTextView timeView;
  public final ChatAdapter adapter;

  public PlaybackProgressUpdater(ChatAdapter chatAdapter, final SeekBar seekBar,
      final CustomTextView timeView) {
    this.seekBar = seekBar;
    this.timeView = timeView;
    this.adapter = chatAdapter;
  }

  @Override
  public void run() {
    try {
      // The loop ends by itself once the player stops or the handler or player is cleared, because
      // nothing re-posts the runnable then.
      if (adapter.playbackHandler != null && adapter.mediaPlayer != null && adapter.mediaPlayer
          .isPlaying()) {
        seekBar.setProgress(adapter.mediaPlayer.getCurrentPosition());
        ChatAdapter
            .setPlaybackTime(adapter, adapter.mediaPlayer.getCurrentPosition(), timeView);
        adapter.playbackHandler.postDelayed(this, 100);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
