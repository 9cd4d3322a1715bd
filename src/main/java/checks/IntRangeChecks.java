package checks;

/** Checks on enums kept as plain ints, where 0 stands for null. */
public final class IntRangeChecks {
    private IntRangeChecks() {
    }

    public static void checkValue(int value) {
        if (value == 0) {
            throw new NullPointerException("enum value must not be null");
        }
    }
}
