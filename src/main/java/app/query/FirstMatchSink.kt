/*
 * Keeps the first item, in post-order, that matches predicate during a DFS walk, in a shared Ref
 * the caller can read.
 */
package app.query

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor as Item
import kotlin.reflect.jvm.internal.impl.utils.DFS
import kotlin.jvm.internal.Ref

class FirstMatchSink(
    private val result: Ref.ObjectRef<Item?>,
    private val predicate: Function1<Item, Boolean>
) : DFS.AbstractNodeHandler<Item, Item?>() {

    override fun result() = result.element

    override fun afterChildren(item: Item) {
        if (result.element == null && predicate(item)) result.element = item
    }

    /**
     * Once a match is stored, returning false stops descent into further children.
     */
    override fun beforeChildren(item: Item) = result.element == null
}
