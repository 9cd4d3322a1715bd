/*
 * Stands in for retrofit2.Response under the R8 name the first commit uses: the HTTP status code
 * and the converted body of a finished Call.
 */
package network;

public final class Response<T> {
    public final int code;
    public final T body;

    public Response(int code, T body) {
        this.code = code;
        this.body = body;
    }
}
