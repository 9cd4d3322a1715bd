/*
 * One-method interface testing a pair of Links; GraphOps extends it.
 */
package graph

interface Relation {
    fun relates(first: Link, second: Link): Boolean
}
