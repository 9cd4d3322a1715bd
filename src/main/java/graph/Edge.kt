/*
 * Marker subtype of Link with no members; several GraphOps queries take it.
 */
package graph

interface Edge : Link
