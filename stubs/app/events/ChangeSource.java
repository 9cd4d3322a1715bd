// Stands in for a library interface whose nested Listener R8 merged into CallbackDispatcher; no
// method of it is called.
package app.events;

public interface ChangeSource {
    interface Listener {
    }
}
