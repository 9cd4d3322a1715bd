package app.adapters;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.fasterxml.jackson.core.JsonParser;
import com.google.android.exoplayer2.util.Log;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.measurement.internal.zzfs;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.ui.activities.ChatActivity;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

import runtime.Checks;
import app.util.FlagUtils;
import app.json.JsonConfig;
import app.json.JsonValueReader;

/**
 * Stateless static helpers for building strings, formatting and small lookups.
 */
public final class AppUtils {

    /**
     * Multiplication happens before integer division, which truncates. For example, value 7, step
     * 3, pivot 2 and offset 1 give 21 / 2 = 10, plus 1 = 11. A pivot of 0 throws
     * ArithmeticException.
     */
    public static int scaleWithOffset(int value, int step, int pivot, int offset) {
        return ((value * step) / pivot) + offset;
    }
    /**
     * Appends the runtime class's fully qualified name, so subclasses report their own name. The
     * passed builder is changed as well.
     */
    public static String appendClassName(Object instance, StringBuilder builder, String suffix) {
        builder.append(instance.getClass().getName());
        builder.append(suffix);
        return builder.toString();
    }
    public static int[] sixIntArray() {
        return FlagUtils.ordinals(6);
    }
    public static int[] threeIntArray() {
        return FlagUtils.ordinals(3);
    }
    /**
     * templateId is only the builder's initial capacity and never appears in the text. A negative
     * value throws NegativeArraySizeException.
     */
    public static void logWarning(int templateId, String message, int errorCode, String label) {
        StringBuilder template = new StringBuilder(templateId);
        template.append(message);
        template.append(errorCode);
        Log.w(label, template.toString());
    }

    /**
     * colorId is a color resource id that is resolved through the context, not a color value.
     */
    public static void setBackgroundColorRes(Context context, int colorId, LinearLayoutCompat layout) {
        layout.setBackgroundColor(context.getResources().getColor(colorId));
    }

    public static void logAnalyticsMessage(zzfs analytics, String message) {
        analytics.zzay().zzk().zza(message);
    }
    /**
     * The text is resolved from the activity, but the toast is shown with the given context. The
     * flag is passed as the duration.
     */
    public static void showToast(ChatActivity activity, int resId, androidx.appcompat.app.AppCompatActivity context, int flag) {
        Toast.makeText(context, activity.getString(resId), flag).show();
    }



    /**
     * The action comparison ignores case.
     */
    public static boolean isMessageAction(EventIntent intent, String action) {
        return intent.getMessageIntent().getAction().equalsIgnoreCase(action);
    }

    /**
     * True only for types 4 and 6.
     */
    public static boolean isCallType(int cType) {
        return (cType == 6 || cType == 4);
    }

    /**
     * Only codes 1 to 3 are valid. Any other code throws NullPointerException.
     */
    public static String genderLabel(int genderCode) {
        switch (genderCode) {
            case 1: return "Male";
            case 2: return "Female";
            case 3: return "Other";
            default: throw null;
        }
    }

    public static long getTimestampMillis(DocumentSnapshot snapshot, String field) {
        return snapshot.getTimestamp(field).toDate().getTime();
    }

    /**
     * The parcel is recycled here, so the caller must not read from it afterwards.
     */
    public static IObjectWrapper unwrapBinder(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(binder);
        parcel.recycle();
        return wrapper;
    }

    public static Object parseWithJson(JsonConfig config, JsonParser parser) {
        // A new reader is created for every call.
        JsonValueReader<?> executor = new JsonValueReader<>(config);
        return executor.read(parser);
    }
    /**
     * In these concat helpers, capacity is only the initial buffer size. Arguments are appended in
     * order, with ints in decimal, so ("id=", 42) gives "id=42".
     */
    public static String concatIntStringInt(int capacity, String label, int value) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(label);
        builder.append(value);
        return builder.toString();
    }

    public static String concatMixed4(int capacity, String prefix, int number, String suffix) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(prefix);
        builder.append(number);
        builder.append(suffix);
        return builder.toString();
    }

    public static String concatMixed5(int capacity, String text1, int intValue, String text2, int intValue2) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(text1);
        builder.append(intValue);
        builder.append(text2);
        builder.append(intValue2);
        return builder.toString();
    }
    public static String concatThreeStrings(int capacity, String first, String second, String third) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }
    /**
     * Returns the builder rather than a String so callers can keep appending.
     */
    public static StringBuilder buildPair(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
    public static String concatFourStrings(int capacity, String first, String second, String third, String fourth) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }
    public static String concatAllFour(String text1, int intValue, String text2, int intValue2) {
        StringBuilder builder = new StringBuilder();
        builder.append(text1);
        builder.append(intValue);
        builder.append(text2);
        builder.append(intValue2);
        return builder.toString();
    }
    public static StringBuilder buildFourStrings(int capacity, String first, String second, String third, String fourth) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder;
    }
    public static String concatStrings3(String text1, String text2, String text3) {
        StringBuilder builder = new StringBuilder();
        builder.append(text1);
        builder.append(text2);
        builder.append(text3);
        return builder.toString();
    }
    public static String concatType(String prefix, Type type) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(type);
        return builder.toString();
    }
    public static StringBuilder buildStringIntSuffix(String prefix, int number, String extra) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(number);
        builder.append(extra);
        return builder;
    }
    /**
     * Appends to whatever the buffer already holds.
     */
    public static String appendTwoStrings(StringBuffer buffer, String text1, String text2) {
        buffer.append(text1);
        buffer.append(text2);
        return buffer.toString();
    }
    public static String appendLong(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
    public static String appendChar(StringBuilder builder, String prefix, char value) {
        builder.append(prefix);
        builder.append(value);
        return builder.toString();
    }
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }
    public static String formatArgs(Object[] args, int end, String format, String tag) {
        // Only the first end arguments are passed. For example, [a, b, c] with end 2 passes a and
        // b. An end beyond the array pads with nulls, which format prints as "null".
        String formatted = String.format(format, Arrays.copyOf(args, end));
        Checks.requireNotNull(formatted, tag);
        return formatted;
    }
    public static String formatWithLocale(Object[] args, int end, Locale locale, String format, String tag) {
        // Same as formatArgs, but the locale controls number and date formatting.
        String formatted = String.format(locale, format, Arrays.copyOf(args, end));
        Checks.requireNotNull(formatted, tag);
        return formatted;
    }
}
