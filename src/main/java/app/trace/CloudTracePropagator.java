/*
 * Writes a span context into a carrier as the X-Cloud-Trace-Context header value: trace id in hex,
 * a slash, the span id as an unsigned decimal, then an o= sampled flag.
 */
package app.trace;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedLongs;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import propagation.TextFormat;
import tracing.Encoding;
import tracing.SpanContext;
import tracing.SpanId;
import tracing.TraceState;

public final class CloudTracePropagator extends TextFormat {

  public static final List<String> headerNames =
    Collections.singletonList("X-Cloud-Trace-Context");

  static {
    new TraceState.Builder(TraceState.Builder.DEFAULT, null);
  }

  @Override
  public <C> void inject(SpanContext spanContext, C carrier, TextFormat.Setter<C> setter) {
    // All three arguments are required; a null one fails at once with a NullPointerException
    // naming it.
    Preconditions.checkNotNull(spanContext, "spanContext");
    Preconditions.checkNotNull(setter, "setter");
    Preconditions.checkNotNull(carrier, "carrier");
    SpanId spanId = spanContext.spanId;
    ByteBuffer buffer = ByteBuffer.allocate(8);
    byte[] bytes = new byte[8];
    long id = spanId.id;
    char[] chars = Encoding.CHARS;
    // big-endian bytes of the span id
    bytes[7] = (byte) (id & 0xffL);
    // Each shift brings the next byte into the low 8 bits, and the mask drops the sign bits that
    // >> copies in for negative ids.
    bytes[6] = (byte) (id >> 8 & 0xffL);
    bytes[5] = (byte) (id >> 16 & 0xffL);
    bytes[4] = (byte) (id >> 24 & 0xffL);
    bytes[3] = (byte) (id >> 32 & 0xffL);
    bytes[2] = (byte) (id >> 40 & 0xffL);
    bytes[1] = (byte) (id >> 48 & 0xffL);
    bytes[0] = (byte) (id >> 56 & 0xffL);
    buffer.put(bytes);
    // Reading the 8 bytes back gives the original id, printed unsigned: an id of -1 has all bytes
    // 0xff and is written as 18446744073709551615, not -1.
    setter.put(
      carrier,
      "X-Cloud-Trace-Context",
      spanContext.traceId.toHex() + '/' + UnsignedLongs.toString(buffer.getLong(0)) +
        ";o=" + (spanContext.traceOptions.isSampled() ? "1" : "0")
    );
  }

}
