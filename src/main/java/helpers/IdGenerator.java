package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.widget.TextView;
import com.alravio.withu.R;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * The app's shared static helpers: keys for new contents, notes and events, the image loader
 * entry, the screen transitions and short messages.
 */
public class IdGenerator {
    private static final String KEY_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastKeyTime;
    private static final int[] lastRandomChars = new int[12];

    protected IdGenerator() {
    }

    /**
     * A new 20 character key. The first 8 characters encode the time, so keys sort in the order
     * they were made; the other 12 are random, and keys made in the same millisecond count up.
     */
    public static synchronized String generateId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastKeyTime;
        lastKeyTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = KEY_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder key = new StringBuilder(20).append(timeChars);
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandomChars[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            key.append(KEY_CHARS.charAt(lastRandomChars[i]));
        }
        return key.toString();
    }

    public static String newId() {
        return generateId();
    }

    public static String generateKey() {
        return generateId();
    }

    /**
     * The thumbnail of a video: a JPEG beside the video, named after it ("clip.mp4" gives
     * "clip_thumb.jpg"), made from the video's first frame when it is not there yet. Gives the
     * path; the file is missing when no frame could be read.
     */
    public static String thumbnailName(String videoPath) {
        File video = new File(videoPath);
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File thumb = new File(video.getParentFile(), base + "_thumb.jpg");
        if (!thumb.exists()) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame != null) {
                try (FileOutputStream out = new FileOutputStream(thumb)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (IOException e) {
                    thumb.delete();
                }
            }
        }
        return thumb.getAbsolutePath();
    }

    /** The image loader of the given context. */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager glide(Context context) {
        return with(context);
    }

    public static RequestManager glideWith(Context context) {
        return with(context);
    }

    public static RequestManager imageLoader(Context context) {
        return with(context);
    }

    public static void showMessage(Activity activity, int messageRes) {
        Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
    }

    /** The transition of a screen opened from activity; called right after startActivity. */
    public static void applyOpenTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void onActivityLaunched(Activity activity) {
        applyOpenTransition(activity);
    }

    public static void animateEnter(Activity activity) {
        applyOpenTransition(activity);
    }

    /** The transition back to the previous screen; called next to finish(). */
    public static void applyBackTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void applyCloseTransition(Activity activity) {
        applyBackTransition(activity);
    }

    public static void applyExitAnimation(Activity activity) {
        applyBackTransition(activity);
    }

    public static void animateExit(Activity activity) {
        applyBackTransition(activity);
    }

    public static void afterFinish(Activity activity) {
        applyBackTransition(activity);
    }

    public static void finishAll(Activity activity) {
        applyBackTransition(activity);
    }

    public static void clearBackStack(Activity activity) {
        applyBackTransition(activity);
    }

    public static void onLeave(Activity activity) {
        applyBackTransition(activity);
    }

    public static void onFinished(Activity activity) {
        applyBackTransition(activity);
    }

    public static void prepareFinish(Activity activity) {
        applyBackTransition(activity);
    }

    public static void release(Activity activity) {
        applyBackTransition(activity);
    }

    /**
     * The icon of a mood id (1 to 14, as MoodAdapter lists them). With a label view and showLabel,
     * the view also gets the mood's name.
     */
    public static int getMoodImageRes(Context context, long mood, TextView label, boolean showLabel) {
        int index = (int) Math.max(0, Math.min(13, mood - 1));
        if (label != null && showLabel) {
            label.setText(context.getResources().getStringArray(R.array.mood_names)[index]);
        }
        TypedArray icons = context.getResources().obtainTypedArray(R.array.mood_icons);
        int res = icons.getResourceId(index, 0);
        icons.recycle();
        return res;
    }

    public static int getMoodIconImage(Context context, long mood, TextView label, boolean showLabel) {
        return getMoodImageRes(context, mood, label, showLabel);
    }

    public static int getMoodIconImage(Context context, int mood, TextView label, boolean showLabel) {
        return getMoodImageRes(context, mood, label, showLabel);
    }

    /** Writes the partner's mood message into the view: "Ana feels happy", or without a name "Feeling happy". */
    public static void showMood(Context context, int mood, TextView view, boolean noName) {
        String name = context.getResources().getStringArray(R.array.mood_names)[Math.max(0, Math.min(13, mood - 1))];
        view.setText(noName ? context.getString(R.string.mood_message_no_name, name)
                : context.getString(R.string.mood_message, view.getText(), name));
    }
}
