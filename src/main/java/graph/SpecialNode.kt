/*
 * Marker subtype of Node with no members; findItemFor and castNode use it.
 */
package graph

interface SpecialNode : Node
