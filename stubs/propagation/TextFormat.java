/*
 * Shell of io.opencensus.trace.propagation.TextFormat under the R8 name the first commit uses: writes a span context into a carrier.
 */
package propagation;

import tracing.SpanContext;

public abstract class TextFormat {
    public abstract <C> void inject(SpanContext spanContext, C carrier, Setter<C> setter);

    public abstract static class Setter<C> {
        public abstract void put(C carrier, String key, String value);
    }
}
