/*
 * Declares one no-argument, no-result dispose method for implementers to define.
 */
package lifecycle

interface Disposable {
    fun dispose()
}
