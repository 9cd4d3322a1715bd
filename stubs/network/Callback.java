/*
 * Stands in for retrofit2.Callback under the R8 name the first commit uses: hears the outcome of a
 * Call (called from the default branches of app.handlers.ResultRunnable/CallbackRunnable).
 */
package network;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
