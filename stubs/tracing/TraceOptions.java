/*
 * Shell of io.opencensus.trace.TraceOptions under the R8 name the first commit uses: the sampled flag.
 */
package tracing;

public final class TraceOptions {
    private final boolean sampled;

    public TraceOptions(boolean sampled) {
        this.sampled = sampled;
    }

    public boolean isSampled() {
        return sampled;
    }
}
