package handlers;

import android.util.Log;

import com.downloader.OnPauseListener;
import com.downloader.OnStartOrResumeListener;

/**
 * The start/resume and pause listener of the Downloader service's requests. It holds no state, so
 * one instance serves every request; it only logs, since the service's notification follows the
 * progress and the final status.
 */
public final class CallbackConfig implements OnStartOrResumeListener, OnPauseListener {

    public static final CallbackConfig DEFAULT_LISTENER = new CallbackConfig();

    private CallbackConfig() {
    }

    @Override
    public void onStartOrResume() {
        Log.d("Downloader", "download started");
    }

    @Override
    public void onPause() {
        Log.d("Downloader", "download paused");
    }
}
