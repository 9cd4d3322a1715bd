/*
 * Shell of io.opencensus.trace's lower-case base16 alphabet under the R8 name the first commit uses.
 */
package tracing;

public final class Encoding {
    public static final char[] CHARS = "0123456789abcdef".toCharArray();
}
