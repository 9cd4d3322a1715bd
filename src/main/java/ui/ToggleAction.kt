/*
 * Adapts a three-argument handler to a Boolean callback, passing only enabled.
 */
package ui

class ToggleAction(val callback: (Boolean) -> Unit) : (String, Int, Boolean) -> Unit {
    override fun invoke(name: String, index: Int, enabled: Boolean) {
        callback(enabled)
    }
}
