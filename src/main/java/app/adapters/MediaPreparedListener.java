/*
 * Runs once a video row's MediaPlayer is prepared: it moves the video 2 ms in and swaps the
 * loading spinner for the play button.
 */
package app.adapters;

import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RecyclerView.ViewHolder holder;

    public MediaPreparedListener(RecyclerView.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The holder passed to the constructor must be a FullMediaAdapter.VideoViewHolder, or this
        // cast throws ClassCastException.
        FullMediaAdapter.VideoViewHolder videoHolder = (FullMediaAdapter.VideoViewHolder) this.holder;
        videoHolder.videoView.seekTo(2);
        videoHolder.playButton.setVisibility(View.VISIBLE);
        videoHolder.progressBar.setVisibility(View.GONE);
    }
}
