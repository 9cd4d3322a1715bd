package runtime;

import kotlin.jvm.internal.Intrinsics;

import net.lingala.zip4j.util.BitUtils;
import net.lingala.zip4j.util.Zip4jUtil;

/**
 * The null and value checks the compiled Kotlin code calls (kotlin.jvm.internal.Intrinsics), with
 * the string and bit helpers that were merged into the same holder (zip4j's BitUtils and
 * Zip4jUtil). Every member hands the work to those classes.
 */
public class Checks {
    protected Checks() {
    }

    public static void checkNotNull(Object object) {
        Intrinsics.checkNotNull(object);
    }

    public static void checkNotNull(Object object, String message) {
        Intrinsics.checkNotNull(object, message);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** The result of an expression the code relies on, e.g. String.format(..), must not be null. */
    public static void requireNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static int compare(int thisVal, int anotherVal) {
        return Intrinsics.compare(thisVal, anotherVal);
    }

    /** String concatenation of Kotlin's "a + b" on a nullable String. */
    public static String checkAuthority(String self, Object other) {
        return Intrinsics.stringPlus(self, other);
    }

    public static String concat(String self, Object other) {
        return Intrinsics.stringPlus(self, other);
    }

    public static boolean isBitSet(byte b, int pos) {
        return BitUtils.isBitSet(b, pos);
    }

    public static byte setBit(byte b, int pos) {
        return BitUtils.setBit(b, pos);
    }

    public static boolean isNotNullOrEmpty(String value) {
        return Zip4jUtil.isStringNotNullAndNotEmpty(value);
    }
}
