/*
 * Shell of io.opencensus.trace.TraceId under the R8 name the first commit uses: the 16-byte id, written as lower-case hex.
 */
package tracing;

public final class TraceId {
    private final long idHi;
    private final long idLo;

    public TraceId(long idHi, long idLo) {
        this.idHi = idHi;
        this.idLo = idLo;
    }

    public String toHex() {
        char[] out = new char[32];
        for (int i = 0; i < 16; i++) {
            out[15 - i] = Encoding.CHARS[(int) (idHi >>> (4 * i)) & 0xf];
            out[31 - i] = Encoding.CHARS[(int) (idLo >>> (4 * i)) & 0xf];
        }
        return new String(out);
    }
}
