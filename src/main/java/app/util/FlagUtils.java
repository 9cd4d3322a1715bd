package app.util;

/**
 * Helpers for enums kept as plain ints (constant n is stored as its ordinal + 1) and for int bit
 * flags.
 */
public final class FlagUtils {
    private FlagUtils() {
    }

    /** The stored values of an enum with count constants: {1, 2, ..., count}. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int[] ordinals(int count) {
        return values(count);
    }

    /** The ordinal of a stored enum value; 0 stands for null. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }
}
