/*
 * Shell of io.opencensus.trace.Tracestate under the R8 name the first commit uses: only its Builder is made (empty state).
 */
package tracing;

public final class TraceState {
    public static final class Builder {
        public static final TraceState DEFAULT = new TraceState();

        public Builder(TraceState parent, Object entries) {
        }
    }
}
