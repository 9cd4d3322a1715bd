// Stands in for a library function interface (apply) that R8 merged into the app's dispatcher
// classes; only CallbackDispatcher and ActivityCallbackDispatcher name it.
package app.functions;

public interface ResultCallback {
    Object apply(Object obj);
}
