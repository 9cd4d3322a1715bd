/*
 * Stands in for retrofit2.Call under the R8 name the first commit uses: one request, which may
 * have been cancelled.
 */
package network;

public interface Call<T> {
    boolean isCanceled();
}
