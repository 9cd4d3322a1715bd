package app.adapters;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.checks.Checks;
import app.image.ConfigResult;
import app.image.ImageRequestOptions;
import app.util.FlagUtils;

import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.measurement.internal.zzfs;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.SlideMediaActivity;
import com.sun.mail.util.PropUtil;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.InternetHeaders;

public final class AppUtils {

    /**
     * Returns the first primary code whose toCodeValue equals index, or 0 when none matches. Every
     * code must lie in 1..11, or toCodeValue throws.
     */
    public static int decodeIndex(int index) {
        for (final int codeValue : getPrimaryCodes()) {
            if (toCodeValue(codeValue) == index) {
                return codeValue;
            }
        }
        return 0;
    }

    public static int[] getPrimaryCodes() {
        return FlagUtils.values(11);
    }

    public static int[] getSecondaryCodes() {
        return FlagUtils.values(7);
    }

    /**
     * A reference of 0 counts as null. The exception goes to Checks.checkNotNull before it is
     * thrown.
     */
    public static void checkNotNull(int reference, String message) {
        if (reference == 0) {
            NullPointerException exception = new NullPointerException(message + " must not be null");
            Checks.checkNotNull(exception, Checks.class.getName());
            throw exception;
        }
    }

    /**
     * The text is resolved through activity, but the toast is shown on context.
     */
    public static void showStringToast(SlideMediaActivity activity, int stringRes, androidx.appcompat.app.m_2 context, int duration) {
        Toast.makeText(context, activity.getString(stringRes), duration).show();
    }

    public static void addHeader(String name, String value, List list) {
        list.add(new javax.mail.Header(name, value));
    }

    /**
     * The buffer keeps the appended number after printing, so later calls print it again.
     */
    public static void printAppended(StringBuffer stringBuffer, int number, PrintStream printStream) {
        stringBuffer.append(number);
        printStream.println(stringBuffer.toString());
    }

    public static void appendSeparated(StringBuilder builder, String prefix, char separator, String suffix) {
        builder.append(prefix);
        builder.append(separator);
        builder.append(suffix);
    }

    /**
     * The lookup key is the plain concatenation, e.g. "mail" + "." + "debug" gives "mail.debug";
     * defaults applies as PropUtil decides.
     */
    public static boolean getComposedBooleanProperty(String prefix, String dot, String suffix,
            Properties properties, boolean defaults) {
        return
                PropUtil.getBooleanProperty(properties, prefix + dot + suffix, defaults);
    }

    /**
     * Unknown values return the string "null", not a null reference. The same holds for the
     * describe methods below.
     */
    public static String describeAction(int a) {
        if (a == 1) {
            return "NONE";
        } else if (a == 2) {
            return "ADDING";
        } else if (a == 3) {
            return "REMOVING";
        } else {
            return "null";
        }
    }

    public static String describeErrorCode(int a) {
        if (a == 1) {
            return "NO_ERROR";
        } else if (a == 2) {
            return "PROTOCOL_ERROR";
        } else if (a == 3) {
            return "INTERNAL_ERROR";
        } else if (a == 4) {
            return "FLOW_CONTROL_ERROR";
        } else if (a == 5) {
            return "REFUSED_STREAM";
        } else if (a == 6) {
            return "CANCEL";
        } else if (a == 7) {
            return "COMPRESSION_ERROR";
        } else if (a == 8) {
            return "CONNECT_ERROR";
        } else if (a == 9) {
            return "ENHANCE_YOUR_CALM";
        } else if (a == 10) {
            return "INADEQUATE_SECURITY";
        } else if (a == 11) {
            return "HTTP_1_1_REQUIRED";
        } else {
            return "null";
        }
    }

    public static String describeMaskMode(int a) {
        if (a == 1) {
            return "MERGE";
        } else if (a == 2) {
            return "ADD";
        } else if (a == 3) {
            return "SUBTRACT";
        } else if (a == 4) {
            return "INTERSECT";
        } else if (a == 5) {
            return "EXCLUDE_INTERSECTIONS";
        } else {
            return "null";
        }
    }

    public static String describeLayerType(int a) {
        if (a == 1) {
            return "PRE_COMP";
        } else if (a == 2) {
            return "SOLID";
        } else if (a == 3) {
            return "IMAGE";
        } else if (a == 4) {
            return "NULL";
        } else if (a == 5) {
            return "SHAPE";
        } else if (a == 6) {
            return "TEXT";
        } else if (a == 7) {
            return "UNKNOWN";
        } else {
            return "null";
        }
    }

    /**
     * Only 1..4 are mapped; any other value throws NullPointerException through throw null.
     */
    public static int getDelayMillis(int interval) {
        if (interval == 1) {
            return 10;
        } else if (interval == 2) {
            return 20;
        } else if (interval == 3) {
            return 45;
        } else if (interval == 4) {
            return 51;
        } else {
            throw null;
        }
    }

    /**
     * Maps 1..4 to 0..3 and 5..11 to 7..13, so 4, 5 and 6 are never produced. These are the same
     * ordinals as describeErrorCode, e.g. 5 (REFUSED_STREAM) gives 7. Other input throws
     * NullPointerException.
     */
    public static int toCodeValue(int a) {
        if (a == 1) {
            return 0;
        } else if (a == 2) {
            return 1;
        } else if (a == 3) {
            return 2;
        } else if (a == 4) {
            return 3;
        } else if (a == 5) {
            return 7;
        } else if (a == 6) {
            return 8;
        } else if (a == 7) {
            return 9;
        } else if (a == 8) {
            return 10;
        } else if (a == 9) {
            return 11;
        } else if (a == 10) {
            return 12;
        } else if (a == 11) {
            return 13;
        } else {
            throw null;
        }
    }

    /**
     * Subtracts b before scaling: (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleAndOffset(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    /**
     * Adds b, unlike the float version: (2 + 3) * 4 + 1 = 21. Overflow wraps silently.
     */
    public static int scaleAndOffsetInt(int a, int b, int c, int d) {
        return (a + b) * c + d;
    }

    public static Object invokeAndGet(zzbl api, int first, List args, int index) {
        zzh.zzh(api.name(), first, args);
        // Read after the call, so any change the call makes to args is visible. An index out of
        // range throws IndexOutOfBoundsException.
        return args.get(index);
    }

    /**
     * True only for 2 and 4. Values outside 1..4 throw.
     */
    public static boolean isFlagSet(int first) {
        if (first == 1) {
            return false;
        } else if (first == 2) {
            return true;
        } else if (first == 3) {
            return false;
        } else if (first == 4) {
            return true;
        } else {
            throw null;
        }
    }

    /**
     * True only for 3 and 4. Values outside 1..4 throw.
     */
    public static boolean isSecondaryFlagSet(int index) {
        if (index == 1) {
            return false;
        } else if (index == 2) {
            return false;
        } else if (index == 3) {
            return true;
        } else if (index == 4) {
            return true;
        } else {
            throw null;
        }
    }

    /**
     * Only 1..9 have a tag; any other value throws NullPointerException.
     */
    public static String getWorkerTag(int a) {
        if (a == 1) {
            return "smart_location";
        } else if (a == 2) {
            return "uploader";
        } else if (a == 3) {
            return "downloader";
        } else if (a == 4) {
            return "google_uploader";
        } else if (a == 5) {
            return "google_downloader";
        } else if (a == 6) {
            return "dropbox_uploader";
        } else if (a == 7) {
            return "dropbox_downloader";
        } else if (a == 8) {
            return "restore";
        } else if (a == 9) {
            return "cleaning";
        } else {
            throw null;
        }
    }

    /**
     * Offset 1 is the last element; with size 5, offset 2 reads index 3. An offset of 0 or above
     * size throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(List items, int offset) {
        return items.get(items.size() - offset);
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(recyclerView.exceptionLabel());
        return builder.toString();
    }

    public static String concatWithInt(String label, int value) {
        return label + value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * The builder is changed in place, and the returned string includes anything it already held.
     * The same holds for appendThree and appendFour.
     */
    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String first, String second,
            String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static String appendFour(StringBuilder builder, String first, String second,
            String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    /**
     * A null value appends the text "null".
     */
    public static StringBuffer newStringBuffer(String value) {
        return new StringBuffer().append(value);
    }

    /**
     * length only sets the initial capacity; it does not limit the result.
     */
    public static StringBuilder buildLabel(int length, String first, int firstVal, String second,
            int secondVal) {
        return new StringBuilder(length).append(first).append(firstVal).append(second)
                .append(secondVal);
    }

    public static StringBuilder newStringBuilder(String value) {
        return new StringBuilder().append(value);
    }

    public static void logInfo(zzfs dialog, String message) {
        dialog.zzay().zzj().zza(message);
    }

    /**
     * Replaces any value already stored under key.
     */
    public static void putDestroySeconds(Content content, HashMap map, String key) {
        map.put(key, content.getDestroySeconds());
    }

    public static ConfigResult createBuilder(int seconds) {
        return new ImageRequestOptions().withValue(seconds);
    }

    /**
     * The string comes from context, and the toast is shown on target.
     */
    public static void showResourceToast(Context context, int stringRes, Context target,
            int duration) {
        Toast.makeText(target, context.getString(stringRes), duration).show();
    }
}
