/*
 * Stand in for the member-less marker interfaces of kotlin-reflect's type-system model
 * (kotlin.reflect.jvm.internal.impl.types.model: KotlinTypeMarker, SimpleTypeMarker,
 * TypeConstructorMarker, TypeArgumentMarker, ...) under the names graph/GraphOps uses; GraphOps is an
 * older TypeSystemContext whose signatures the served kotlin-reflect no longer has.
 */
package graph

interface Atom
interface Link
interface Node
interface Item
interface ItemList
interface Slot
interface End
interface Group
interface GroupWrapper
interface Branch
