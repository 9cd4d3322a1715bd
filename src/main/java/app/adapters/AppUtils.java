/*
 * Static helpers that keep no state of their own. They cover string assembly over StringBuilder
 * and StringBuffer, varargs formatting, toasts and view colours, reading a Firestore time field,
 * Glide request options, and lookup tables that turn small integer codes starting at 1 into names,
 * numbers or booleans. decodeIndex is the only method that calls others in the class: it walks
 * getPrimaryCodes and maps each entry through toCodeValue. Helpers that take a caller's builder
 * append to it in place and return its whole contents, including earlier text. Lookups given a
 * code they don't list either throw NullPointerException through throw null or return the
 * four-letter text "null".
 */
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
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import app.glide2.AppRequestOptions;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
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
     * Integer division truncates toward zero before the offset is added: value 7, step 3, pivot 2,
     * offset 1 gives 21 / 2 = 10, then 11. A pivot of 0 throws ArithmeticException, and a large
     * value * step overflows int before the division.
     */
    public static int scaleWithOffset(int value, int step, int pivot, int offset) {
        return ((value * step) / pivot) + offset;
    }
    /**
     * Uses the runtime class's binary name, so a nested class shows as Outer$Inner. The builder
     * keeps what it already held, and the returned string includes it.
     */
    public static String appendClassName(Object instance, StringBuilder builder, String suffix) {
        builder.append(instance.getClass().getName());
        builder.append(suffix);
        return builder.toString();
    }
    /**
     * The array comes entirely from FlagUtils.ordinals with a count of 6.
     */
    public static int[] sixIntArray() {
        return FlagUtils.ordinals(6);
    }
    /**
     * Same as sixIntArray but asks FlagUtils.ordinals for a count of 3.
     */
    public static int[] threeIntArray() {
        return FlagUtils.ordinals(3);
    }
    /**
     * Builds a message from message followed by errorCode and logs it as a warning under label.
     */
    public static void logWarning(int templateId, String message, int errorCode, String label) {
        // templateId sets only the builder's initial capacity and adds no text, so a negative
        // value throws NegativeArraySizeException.
        StringBuilder template = new StringBuilder(templateId);
        template.append(message);
        template.append(errorCode);
        Log.w(label, template.toString());
    }

    /**
     * getColor turns the resource id into a packed ARGB value before it is applied. An id that
     * isn't a colour resource throws Resources.NotFoundException.
     */
    public static void setBackgroundColorRes(Context context, int colorId, LinearLayoutCompat layout) {
        layout.setBackgroundColor(context.getResources().getColor(colorId));
    }

    /**
     * Passes message through the zzay().zzk() chain of the given zzfs, in that order.
     */
    public static void logAnalyticsMessage(zzfs analytics, String message) {
        analytics.zzay().zzk().zza(message);
    }
    /**
     * The text is resolved from activity's resources, but the toast is shown through context. flag
     * goes to Toast.makeText as the duration.
     */
    public static void showToast(ChatActivity activity, int resId, androidx.appcompat.app.AppCompatActivity context, int flag) {
        Toast.makeText(context, activity.getString(resId), flag).show();
    }



    /**
     * The comparison ignores case, so "SEND" and "send" both match.
     */
    public static boolean isMessageAction(EventIntent intent, String action) {
        return intent.getMessageIntent().getAction().equalsIgnoreCase(action);
    }

    /**
     * Only codes 4 and 6 count; every other value returns false.
     */
    public static boolean isCallType(int cType) {
        return (cType == 6 || cType == 4);
    }

    /**
     * Maps 1 to "Male", 2 to "Female" and 3 to "Other".
     */
    public static String genderLabel(int genderCode) {
        switch (genderCode) {
            case 1: return "Male";
            case 2: return "Female";
            case 3: return "Other";
            // throw null raises NullPointerException, so any code outside 1 to 3 fails here
            // instead of returning a default label.
            default: throw null;
        }
    }

    /**
     * The field as epoch milliseconds, whether it is stored as a Firestore Timestamp, a Date or a
     * number of milliseconds. A missing field or another type throws NullPointerException.
     */
    public static long getTimestampMillis(DocumentSnapshot snapshot, String field) {
        // The raw value is read once, and its runtime type picks which conversion follows.
        Object value = snapshot.get(field);
        if (value instanceof java.util.Date) return ((java.util.Date) value).getTime();
        if (value instanceof Number) return ((Number) value).longValue();
        // Reached only when the value is neither a Date nor a Number, so the field is read again
        // as a Timestamp.
        return snapshot.getTimestamp(field).toDate().getTime();
    }

    /**
     * Reads a strong binder from the parcel and wraps it through IObjectWrapper.Stub.asInterface.
     */
    public static IObjectWrapper unwrapBinder(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(binder);
        // The parcel is recycled only after the binder is read, and the caller must not touch the
        // parcel afterwards.
        parcel.recycle();
        return wrapper;
    }

    /**
     * Builds a new JsonValueReader from config on every call and lets it read the parser's current
     * content.
     */
    public static Object parseWithJson(JsonConfig config, JsonParser parser) {
        JsonValueReader<?> executor = new JsonValueReader<>(config);
        return executor.read(parser);
    }
    /**
     * capacity is only a sizing hint, and longer results still grow. For example, "id=" and 42
     * give "id=42".
     */
    public static String concatIntStringInt(int capacity, String label, int value) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(label);
        builder.append(value);
        return builder.toString();
    }

    /**
     * prefix, number and suffix are joined in order, so "page " , 3 and " of" give "page 3 of".
     */
    public static String concatMixed4(int capacity, String prefix, int number, String suffix) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(prefix);
        builder.append(number);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The int arguments are written as decimal text between the strings: "w=", 3, ", h=", 4 gives
     * "w=3, h=4".
     */
    public static String concatMixed5(int capacity, String text1, int intValue, String text2, int intValue2) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(text1);
        builder.append(intValue);
        builder.append(text2);
        builder.append(intValue2);
        return builder.toString();
    }
    /**
     * Joins the three strings in order. A null argument is written as the text "null".
     */
    public static String concatThreeStrings(int capacity, String first, String second, String third) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }
    /**
     * Returns the builder itself rather than a String, so the caller can keep appending.
     */
    public static StringBuilder buildPair(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
    /**
     * Same joining as concatThreeStrings with a fourth part. capacity only presizes the buffer.
     */
    public static String concatFourStrings(int capacity, String first, String second, String third, String fourth) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }
    /**
     * Same output as concatMixed5, but without a capacity hint.
     */
    public static String concatAllFour(String text1, int intValue, String text2, int intValue2) {
        StringBuilder builder = new StringBuilder();
        builder.append(text1);
        builder.append(intValue);
        builder.append(text2);
        builder.append(intValue2);
        return builder.toString();
    }
    /**
     * Like concatFourStrings, but returns the builder so more text can follow.
     */
    public static StringBuilder buildFourStrings(int capacity, String first, String second, String third, String fourth) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder;
    }
    /**
     * Joins the three strings in order using a default-sized builder.
     */
    public static String concatStrings3(String text1, String text2, String text3) {
        StringBuilder builder = new StringBuilder();
        builder.append(text1);
        builder.append(text2);
        builder.append(text3);
        return builder.toString();
    }
    /**
     * The Type is written through its toString, so a Class gives "class " followed by its name,
     * and null gives "null".
     */
    public static String concatType(String prefix, Type type) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(type);
        return builder.toString();
    }
    /**
     * Returns the still-open builder holding prefix, number and extra, in that order.
     */
    public static StringBuilder buildStringIntSuffix(String prefix, int number, String extra) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(number);
        builder.append(extra);
        return builder;
    }
    /**
     * Appends to the caller's buffer and returns all of its contents, including text already in
     * it.
     */
    public static String appendTwoStrings(StringBuffer buffer, String text1, String text2) {
        buffer.append(text1);
        buffer.append(text2);
        return buffer.toString();
    }
    /**
     * The long is written as decimal text before suffix, so 1500 and "ms" add "1500ms" to whatever
     * the builder already held.
     */
    public static String appendLong(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
    /**
     * Adds prefix and then the single char to the caller's builder.
     */
    public static String appendChar(StringBuilder builder, String prefix, char value) {
        builder.append(prefix);
        builder.append(value);
        return builder.toString();
    }
    /**
     * Adds the parser's current position description, then suffix, to the caller's builder.
     */
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }
    /**
     * Arrays.copyOf trims args to the first end entries or pads them with nulls. With args {"a",
     * 1, x} and end 2, only "a" and 1 reach the format. A negative end throws
     * NegativeArraySizeException.
     */
    public static String formatArgs(Object[] args, int end, String format, String tag) {
        // Uses the default locale, so number and decimal formatting follow the device settings.
        String formatted = String.format(format, Arrays.copyOf(args, end));
        Checks.requireNotNull(formatted, tag);
        return formatted;
    }
    /**
     * Same as formatArgs, but locale fixes digit and separator style regardless of the device
     * default.
     */
    public static String formatWithLocale(Object[] args, int end, Locale locale, String format, String tag) {
        String formatted = String.format(locale, format, Arrays.copyOf(args, end));
        Checks.requireNotNull(formatted, tag);
        return formatted;
    }


    /**
     * Looks for the primary code that toCodeValue maps to index. Index 7 gives 5 because
     * toCodeValue(5) is 7, assuming 5 is in the array. The first match wins.
     */
    public static int decodeIndex(int index) {
        for (final int codeValue : getPrimaryCodes()) {
            if (toCodeValue(codeValue) == index) {
                return codeValue;
            }
        }
        // No code maps to index, for example 4, 5, 6 or anything above 13, so 0 is returned.
        return 0;
    }

    /**
     * The count 11 equals the number of codes that toCodeValue accepts; toCodeValue throws on an
     * entry outside 1 to 11.
     */
    public static int[] getPrimaryCodes() {
        return app.util.FlagUtils.values(11);
    }

    /**
     * The array comes entirely from FlagUtils.values with a count of 7.
     */
    public static int[] getSecondaryCodes() {
        return app.util.FlagUtils.values(7);
    }

    /**
     * Treats the int 0 as the null case. The exception message becomes message followed by " must
     * not be null".
     */
    public static void checkNotNull(int reference, String message) {
        if (reference == 0) {
            NullPointerException exception = new NullPointerException(message + " must not be null");
            // The exception and the Checks class name are handed to Checks.checkNotNull before the
            // throw, so that call runs first.
            Checks.checkNotNull(exception, Checks.class.getName());
            throw exception;
        }
    }

    /**
     * The text comes from activity, but the toast is shown through context, with duration passed
     * through.
     */
    public static void showStringToast(SlideMediaActivity activity, int stringRes, androidx.appcompat.app.AppCompatActivity context, int duration) {
        Toast.makeText(context, activity.getString(stringRes), duration).show();
    }

    /**
     * Appends a new javax.mail Header built from name and value to the end of the given raw list.
     */
    public static void addHeader(String name, String value, List list) {
        list.add(new javax.mail.Header(name, value));
    }

    /**
     * The number is appended to the shared buffer first, so the printed line holds all of the
     * buffer's contents, not just number.
     */
    public static void printAppended(StringBuffer stringBuffer, int number, PrintStream printStream) {
        stringBuffer.append(number);
        printStream.println(stringBuffer.toString());
    }

    /**
     * Writes prefix, the separator char and suffix into the caller's builder, for example "key",
     * '=', "v" adds "key=v". Nothing is returned.
     */
    public static void appendSeparated(StringBuilder builder, String prefix, char separator, String suffix) {
        builder.append(prefix);
        builder.append(separator);
        builder.append(suffix);
    }

    /**
     * The key is built as prefix + dot + suffix, for example "a", "." and "b" give "a.b". defaults
     * is passed to PropUtil as the fallback.
     */
    public static boolean getComposedBooleanProperty(String prefix, String dot, String suffix,
            Properties properties, boolean defaults) {
        return
                PropUtil.getBooleanProperty(properties, prefix + dot + suffix, defaults);
    }

    /**
     * Codes 1 to 3 map to NONE, ADDING and REMOVING.
     */
    public static String describeAction(int a) {
        if (a == 1) {
            return "NONE";
        } else if (a == 2) {
            return "ADDING";
        } else if (a == 3) {
            return "REMOVING";
        } else {
            // Unknown codes give the four-letter text "null" rather than a null reference or an
            // exception.
            return "null";
        }
    }

    /**
     * Codes 1 to 11 map in order to the names below, and any other code returns the text "null".
     */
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

    /**
     * Codes 1 to 5 map to MERGE, ADD, SUBTRACT, INTERSECT and EXCLUDE_INTERSECTIONS, and anything
     * else returns the text "null".
     */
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

    /**
     * Codes 1 to 7 map to the seven names below. Code 4 returns the text "NULL", and an unknown
     * code returns lowercase "null".
     */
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
     * Fixed table: 1 gives 10, 2 gives 20, 3 gives 45 and 4 gives 51. Any other code throws
     * NullPointerException through throw null.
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
     * The output skips 4 to 6: codes 1 to 4 give 0 to 3, and codes 5 to 11 give 7 to 13. Any other
     * code throws NullPointerException, which decodeIndex also hits if it meets such a code.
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
     * Subtracts b: (5 - 1) * 2 + 3 gives 11.
     */
    public static float scaleAndOffset(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    /**
     * Adds b where the float version subtracts it: (2 + 3) * 4 + 1 gives 21. Large inputs overflow
     * int silently.
     */
    public static int scaleAndOffsetInt(int a, int b, int c, int d) {
        return (a + b) * c + d;
    }

    /**
     * zzh.zzh gets the enum name, first and the list before the element at index is read, so that
     * read sees the list after the call.
     */
    public static Object invokeAndGet(zzbl api, int first, List args, int index) {
        zzh.zzh(api.name(), first, args);
        return args.get(index);
    }

    /**
     * Only codes 2 and 4 return true. Codes 1 and 3 return false, and anything else throws
     * NullPointerException.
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
     * Only codes 3 and 4 return true. Codes 1 and 2 return false, and anything else throws
     * NullPointerException.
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
     * Codes 1 to 9 map to fixed tag strings, and any other code throws NullPointerException
     * through throw null.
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
     * The offset counts back from the end, so 1 gives the last item. An offset of 0 or one larger
     * than the size gives an index out of range and throws.
     */
    public static Object getFromEnd(List items, int offset) {
        return items.get(items.size() - offset);
    }

    /**
     * Each part is added through its toString, after a leading space, so the result reads like "
     * <view>, adapter:..., layout:..., context:...". The whole builder contents are returned.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return builder.toString();
    }

    /**
     * String concatenation writes value as decimal text after label.
     */
    public static String concatWithInt(String label, int value) {
        return label + value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Adds both strings to the caller's builder and returns all of its contents.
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
     * A null value is appended as the text "null".
     */
    public static StringBuffer newStringBuffer(String value) {
        return new StringBuffer().append(value);
    }

    /**
     * length only presizes the builder. The result reads first, firstVal, second, secondVal, for
     * example "x=", 1, " y=", 2 gives "x=1 y=2".
     */
    public static StringBuilder buildLabel(int length, String first, int firstVal, String second,
            int secondVal) {
        return new StringBuilder(length).append(first).append(firstVal).append(second)
                .append(secondVal);
    }

    public static StringBuilder newStringBuilder(String value) {
        return new StringBuilder().append(value);
    }

    /**
     * Same shape as logAnalyticsMessage, but goes through zzj() instead of zzk().
     */
    public static void logInfo(zzfs dialog, String message) {
        dialog.zzay().zzj().zza(message);
    }

    /**
     * Stores the content's destroy seconds under key in the raw map, boxing the number and
     * replacing any earlier value for that key.
     */
    public static void putDestroySeconds(Content content, HashMap map, String key) {
        map.put(key, content.getDestroySeconds());
    }

    /**
     * The argument goes straight to error(), the same call errorOptions uses with a drawable
     * resource.
     */
    public static BaseRequestOptions createBuilder(int seconds) {
        return new AppRequestOptions().error(seconds);
    }

    /**
     * The string is resolved through context but shown through target, so the two may differ.
     */
    public static void showResourceToast(Context context, int stringRes, Context target,
            int duration) {
        Toast.makeText(target, context.getString(stringRes), duration).show();
    }

    /** Glide options that show drawableRes when the image can't be loaded. */
    public static RequestOptions errorOptions(int drawableRes) {
        return new RequestOptions().error(drawableRes);
    }

    /** Glide options that show drawableRes while the image loads. */
    public static RequestOptions placeholderOptions(int drawableRes) {
        return new RequestOptions().placeholder(drawableRes);
    }

    /** A builder that starts with text. */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }
}
