/*
 * Holds the view references and state of a chat composer whose text field gives way to a
 * voice-recording panel. toggleRevealView opens or closes a circular reveal of revealView, centred
 * near one side according to rightAligned and scaled by progress. startRecordTimer hides the text
 * field and shows elapsed time, which ticks once a second on a daemon Timer and posts each update
 * through uiHandler. setMode ends the recording by cancelling that task, so startRecordTimer must
 * run first. Unless locked, setMode resets the drag and button state and then shows the hint (2),
 * discards the recording (1) or sends it as an audio message (3 or 4), reaching the recording
 * through host cast to ChatActivity.
 */
package app.chat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.adapters.AppUtils;
import app.emoticon.MediaFiles;

import helpers.IdGenerator;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.emoticongifkeyboard.widget.EmoticonEditText;
import com.alravio.withu.modules.emoticongifkeyboard.widget.EmoticonTextView;
import com.alravio.withu.modules.recentPhotos.RecentPhotoViewRail;
import com.alravio.withu.ui.activities.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChatInputPanel {

    public interface ChatHost {
    }

    /**
     * Hides revealView once the closing circular reveal has shrunk to radius zero, since the
     * animator only clips the view and leaves its visibility unchanged.
     */
    class HideRevealListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animator) {
           revealView.setVisibility(View.GONE);
        }
    }


    /**
     * Picks the side of the reveal centre: true puts it progress * 118 from the left edge, false
     * the same distance in from panelWidth.
     */
    public boolean rightAligned;

    public SimpleDateFormat timeFormat;

    /**
     * Touch-drag coordinates; setMode zeroes the start and delta values but not rawX and rawY.
     */
    public float dragStartX, dragStartY, rawX, rawY, dragDeltaX, dragDeltaY;

    /**
     * setMode raises resetting on every call; busy is raised when it discards a recording.
     */
    public boolean resetting, busy;

    /**
     * setMode puts this back to 3 whatever mode it is given.
     */
    public int mode = 3;

    public TimerTask recordTimerTask;
    /**
     * Elapsed whole seconds, reset by startRecordTimer and raised on the timer thread.
     */
    public int recordSeconds;

    public Handler uiHandler;

    public FrameLayout rootFrame;

    public LinearLayoutCompat attachRow, recordRow, sendRow;
    public EmoticonEditText messageInput;
    public AppCompatImageView micIcon, sendIcon;

    public View stopButton, lockButton, closeButton, playButton, micButton, cancelButton, hintView, statusView, pauseView, pauseButton, waveView, iconView, sendButton, voiceButton, revealView, actionView;

    public RecentPhotoViewRail photoRail;

    public RelativeLayout recordingPanel;

    public TextView timerText;
    public CustomTextView hintText;
    public EmoticonTextView previewText;


    public Animation fadeInAnim, fadeOutAnim, slideAnim;
    public LinearLayout toolbarLeft, toolbarRight;

    public int panelWidth;

    public boolean locked = false;
    /**
     * Scale factor multiplied into every pixel offset of the reveal and discard animations; at its
     * initial 0 the reveal centre sits on the top edge and the radius equals panelWidth.
     */
    public float progress = 0f;
    /**
     * Created on the first recording and reused; each recording schedules a new task on it.
     */
    public Timer recordTimer;

    public ChatHost host;

    /**
     * Closes through closeButton's click handler, and only when the panel is showing.
     */
    public void dismissReveal() {
        if (revealView.getVisibility() == View.VISIBLE) {
            closeButton.performClick();
        }
    }

    public void toggleRevealView() {
        Animator animReveal;

        if(revealView.getVisibility()==View.VISIBLE) {

            // Opening and closing use the same centre, so the collapse mirrors the reveal; with
            // rightAligned false, panelWidth 1080 and progress 2: px = 1080 - 236 = 844, py = 440,
            // hy = hypot(1048, 440), about 1136.
            int px = (int) (rightAligned ? progress * 118 : panelWidth - progress * 118);
            int py = (int) (progress * 220);
            int hy = (int) Math.hypot(this.panelWidth - (16 * progress), progress * 220);

            // Shrinks from the full radius to zero with the default duration; the listener then
            // hides the view.
            Animator animHide = ViewAnimationUtils.createCircularReveal(revealView, px, py, hy, 0);
            animHide.addListener(new HideRevealListener());
            animHide.start();
        }

        else{
            int px = (int) (rightAligned ? progress * 118 : panelWidth - progress * 118);
            int py = (int) (progress * 220);
            int hy = (int) Math.hypot(this.panelWidth - (16 * progress), progress * 220);

            animReveal = ViewAnimationUtils.createCircularReveal(revealView, px, py, 0, hy);
            animReveal.setDuration(500);
            // The view must be visible before start so the 500 ms growth from radius zero is
            // drawn.
            revealView.setVisibility(View.VISIBLE);
            animReveal.start();
        }

    }

    /** Shows the running time in place of the text field until setMode ends the recording. */
    public void startRecordTimer() {
        messageInput.setVisibility(View.GONE);
        timerText.setVisibility(View.VISIBLE);
        timerText.setText("00:00");
        recordSeconds = 0;
        // Timer(true) runs on a daemon thread, so it does not keep the process alive.
        if (recordTimer == null) recordTimer = new Timer(true);
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                recordSeconds++;
                // Runs off the main thread, so the text is set through uiHandler; 75 seconds shows
                // as "01:15".
                uiHandler.post(() -> timerText.setText(String.format(Locale.ENGLISH, "%02d:%02d", recordSeconds / 60, recordSeconds % 60)));
            }
        };
        // First tick after one second, then every second.
        recordTimer.schedule(recordTimerTask, 1000, 1000);
    }

    public void setIconResource(int resId) {
        ((ImageView)iconView).setImageResource(resId);
    }

    public final void setMode(int newMode) {
        resetting = true; // set this at start
        dragStartX = 0;
        dragStartY = 0;
        dragDeltaX = 0;
        dragDeltaY = 0;

        mode = 3;

        // 1. Reset microphone button position and scale
        micButton.animate()
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .translationY(0f)
                .setDuration(100)
                .setInterpolator(new LinearInterpolator())
                .start();

        // 2. Reset pause view position and visibility
        pauseView.setTranslationX(0f);
        pauseView.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        pauseButton.setTranslationY(0f);

        // 3. Cancel ongoing animations
        cancelButton.clearAnimation();
        lockButton.clearAnimation();

        // 4. If locked, skip rest
        if (locked) return;

        // 5. Handle specific mode
        if (newMode == 2) {
            // Mode 2 only shows the hint; the timer keeps running.
            hintView.setVisibility(View.VISIBLE);

        } else if (newMode == 1) {
            // Discard the recording
            timerText.clearAnimation();
            timerText.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.INVISIBLE);
            hintView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            waveView.setVisibility(View.GONE);

            // recordTimerTask is used without a null check, so startRecordTimer must have run.
            recordTimerTask.cancel();
            // Shown again right after being hidden above so it alone plays the discard animation
            // from upright.
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setRotation(0f);

            // busy is raised and the mic disabled before DiscardDelayRunnable, given this panel,
            // runs 1250 ms later, well after the 500 ms animation ends.
            busy = true;
            micButton.setEnabled(false);

            uiHandler.postDelayed(new DiscardDelayRunnable(this), 1250);

            // The button rises by progress * 150 pixels (300 at progress 2), turns half over and
            // grows by 0.6 of its scale.
            stopButton.animate()
                    .translationY(-progress * 150)
                    .rotation(180f)
                    .scaleXBy(0.6f)
                    .scaleYBy(0.6f)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new DiscardAnimationListener(this))
                    .start();

            ChatHost chatHost = this.host;
            if (chatHost != null) {
                ((ChatActivity) chatHost).stopRecording();

                ChatActivity chatActivity = ((ChatActivity) chatHost); // Cast to ChatActivity
                // The file is deleted only when an item and an existing file are both present;
                // otherwise a short toast reports no recording.
                if (chatActivity.recordingItem != null && chatActivity.recordingFile != null && chatActivity.recordingFile.exists()) {

                    MediaFiles.deleteRecursively(chatActivity.recordingFile);
                    chatActivity.recordingItem = null;
                    chatActivity.recordingFile = null;

                } else {
                    Toast.makeText(chatActivity.hostActivity, R.string.no_recording_found, Toast.LENGTH_SHORT).show();
                }
            }

        } else if ((newMode == 4)||(newMode == 3)) {
            // Send the recording as an audio message

            timerText.clearAnimation();
            timerText.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.INVISIBLE);

            // Restores the text composer views and focuses the input.
            messageInput.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);

            hintView.setVisibility(View.GONE);
            messageInput.requestFocus();

            statusView.setVisibility(View.GONE);
            waveView.setVisibility(View.GONE);

            // Only the task is cancelled; recordTimer stays for the next recording.
            recordTimerTask.cancel();



            ChatHost chatHost = this.host;

            if (chatHost != null) {

                ((ChatActivity) chatHost).stopRecording();

                ChatActivity chatActivity = ((ChatActivity) chatHost); // Cast to ChatActivity
                if (chatActivity.recordingItem != null) {

                    long timestamp = System.currentTimeMillis();
                    // Wraps the recorded file path with a fresh id, the user's email, the
                    // activity's expiration setting and the replied-to message's key or null,
                    // marked "pending".
                    Content audioMessageInfo = new Content(timestamp, chatActivity.userEmail, 3, chatActivity.recordingItem.getFilePath(), null, IdGenerator.newId(),null, chatActivity.expirationSeconds, chatActivity.replyingTo != null ? (chatActivity.replyingTo.getKey()) : null, -1L, "pending", 0, 1);


                    // The date section is added before the message so its header comes first in
                    // the list; the Uploader sends it as it sends text.
                    chatActivity.postContent(audioMessageInfo, true);

                    // Saved, appended and announced to the list at its last index so it shows at
                    // the bottom.
                    chatActivity.contentRepository.saveContent(audioMessageInfo, true);
                    chatActivity.messages.add(audioMessageInfo);
                    chatActivity.notifyItemInsertedAt(chatActivity.messages.size() - 1);
                    chatActivity.scrollToBottom();
                    chatActivity.clearSelection();


                    // Cleared so a later send finds no item and cannot post this file twice.
                    chatActivity.recordingItem = null;
                    chatActivity.recordingFile = null;
                }
                else {
                    // Without a recording item only a toast is shown and nothing is posted.
                    AppUtils.showToast(chatActivity, R.string.no_recording_found,chatActivity.hostActivity,0);
                }
            }
        }
    }
}
