/*
 * Unwraps a Wrapper into its Item by calling value().
 */
package app.query

import model.Item
import model.Wrapper

object ValueExtractor : Function1<Wrapper, Item> {
    override fun invoke(wrapper: Wrapper): Item {
        return wrapper.value()
    }
}
