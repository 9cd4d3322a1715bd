/*
 * Singleton () -> Unit that does nothing, for callers needing a no-op callback.
 */
package app.ui.listeners

object EmptyUnitLambda : () -> Unit {
    override operator fun invoke() {

    }
}
