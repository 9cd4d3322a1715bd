/*
 * Marker subtype of Node with no members; GraphOps.slotOfBranch takes it.
 */
package graph

interface BranchNode : Node
