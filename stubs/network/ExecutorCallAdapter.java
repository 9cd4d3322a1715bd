/*
 * Stands in for retrofit2.DefaultCallAdapterFactory under the R8 name the first commit uses. Its
 * ExecutorCall (ExecutorCallbackCall) wraps the delegate Call; the bodies that hand the outcome to
 * the callback were merged by R8 into the default branches of app.handlers.ResultRunnable
 * (response) and app.handlers.CallbackRunnable (failure), which read `outer` and `delegate`.
 */
package network;

public final class ExecutorCallAdapter {

    private ExecutorCallAdapter() {
    }

    public static final class ExecutorCall<T> implements Call<T> {
        public final Call<T> delegate;

        public ExecutorCall(Call<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        // The delegate's callback; `outer` is the call reported to the user's Callback.
        public static final class ForwardingCallback<T> {
            public final ExecutorCall<T> outer;

            public ForwardingCallback(ExecutorCall<T> outer) {
                this.outer = outer;
            }
        }
    }
}
