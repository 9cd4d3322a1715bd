package app.query

import model.Item
import traversal.Traversal
import kotlin.jvm.internal.Ref

class FirstMatchSink(
    private val result: Ref.ObjectRef<Item?>,
    private val predicate: Function1<Item, Boolean>
) : Traversal.Handler<Item, Item?>() {

    /**
     * Holds only the first item that satisfied the predicate, or null while none has.
     */
    override fun getResult() = result.element

    override fun accept(item: Item) {
        // Once a match is stored, later items are ignored even if they also match.
        if (result.element == null && predicate(item)) result.element = item
    }

    /**
     * Returns false after the first match, so the traversal can stop early.
     */
    override fun isSearching(item: Item) = result.element == null
}
