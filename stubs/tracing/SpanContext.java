/*
 * Shell of io.opencensus.trace.SpanContext under the R8 name the first commit uses: trace id, span id and options.
 */
package tracing;

public final class SpanContext {
    public final TraceId traceId;
    public final SpanId spanId;
    public final TraceOptions traceOptions;

    public SpanContext(TraceId traceId, SpanId spanId, TraceOptions traceOptions) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.traceOptions = traceOptions;
    }
}
