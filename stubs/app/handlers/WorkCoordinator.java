/*
 * Stands in for the library-side object behind the Function-style apply(Object) lambdas that R8
 * merged into app.handlers.CallbackDispatcher (refresh) and ActivityCallbackDispatcher (reset);
 * only those two name it, through these two calls.
 */
package app.handlers;

public interface WorkCoordinator {
    void refresh();

    void reset();
}
