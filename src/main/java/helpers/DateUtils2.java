package helpers;

/** Sizes of the pieces a long text is sent in. */
public final class DateUtils2 {
    private DateUtils2() {
    }

    /** How many pieces a text of the given number of pieces' worth needs: 2.44 gives 3. */
    public static int chunkCount(double pieces) {
        return (int) Math.ceil(pieces);
    }
}
