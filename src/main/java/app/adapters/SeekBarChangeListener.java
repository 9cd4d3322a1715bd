/*
 * Seeks the adapter's MediaPlayer when the user releases the seek bar and refreshes the time label
 * to match.
 */
package app.adapters;

import android.widget.SeekBar;

public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

  public final ChatAdapter adapter;

  public SeekBarChangeListener(final ChatAdapter chatAdapter) {
    this.adapter = chatAdapter;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Seeks only while audio is playing, reading the adapter's stored seek bar rather than the one
    // passed in.
    if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
      if (adapter.seekBar != null && adapter.timeText != null && adapter.playButton != null) {
        adapter.mediaPlayer.seekTo(adapter.seekBar.getProgress());
        ChatAdapter.setPlaybackTime(adapter, adapter.seekBar.getProgress(), adapter.timeText);
      }
    }
  }
}
