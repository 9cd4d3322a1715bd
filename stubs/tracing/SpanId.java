/*
 * Shell of io.opencensus.trace.SpanId under the R8 name the first commit uses: the 8-byte id as a long.
 */
package tracing;

public final class SpanId {
    public final long id;

    public SpanId(long id) {
        this.id = id;
    }
}
