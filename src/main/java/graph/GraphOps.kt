/*
 * Declares the query and update contract over the graph types. It covers membership and validity
 * checks, and lookups between atoms, nodes, links, items, groups, slots and ends. It also has
 * methods that return an Atom or Link for a given flag. It extends Relation, so every implementer
 * must also supply relates for pairs of Links. Lookups with nullable results may find nothing, and
 * the index-taking getters declare no bounds, so range handling is left to each implementation.
 */
package graph

interface GraphOps : Relation {
    fun hasAtom(atom: Atom): Boolean
    /**
     * The nullable result means callers must handle an atom with no Item.
     */
    fun findItem(atom: Atom): Item?
    fun listAtoms(link: Link): Collection<Atom>
    fun hasLink(link: Link): Boolean
    fun removeAtom(atom: Atom): Boolean
    fun findItemFor(node: SpecialNode): Item?
    fun isNode(node: Node): Boolean
    fun getItemAt(list: ItemList, index: Int): Item
    fun isLinkValid(link: Link): Boolean
    fun containsNode(node: Node): Boolean
    fun connects(slot: Slot, node: Node): Boolean
    fun listAtomsOf(node: Node): Collection<Atom>
    /**
     * Returns an Atom rather than Unit, so callers should keep the result and not rely on the
     * argument being changed.
     */
    fun withFlag(atom: Atom, flag: Boolean): Atom
    fun isMarked(atom: Atom): Boolean
    fun nodeAt(node: Node, index: Int): Slot
    fun isPending(atom: Atom): Boolean
    fun linkOfEnd(end: End): Link
    fun nodeOf(atom: Atom): Node?
    fun isDirected(link: Link): Boolean
    fun isLeaf(node: Node): Boolean
    fun itemAtLink(link: Link, index: Int): Item
    fun isItemValid(item: Item): Boolean
    /**
     * Takes an ordered List and must return a non-null Atom, so an implementation must decide what
     * an empty list yields.
     */
    fun mergeAtoms(atoms: List<Atom>): Atom
    fun linkOf(atom: Atom): Link?
    fun isAtomEmpty(atom: Atom): Boolean
    fun nodeOfLink(link: Link): Node
    fun castNode(edge: Edge): SpecialNode?
    fun toLinkRef(link: Link): Edge?
    fun isNodeOpen(node: Node): Boolean
    fun linkFromGroup(group: Group): Link?
    fun isAtomVisible(atom: Atom): Boolean
    fun linkWithFlag(link: Link, flag: Boolean): Link
    fun groupLink(group: Group): Link?
    fun isAtomFlagged(atom: Atom): Boolean
    /**
     * Unlike linkOf and linkForAtom, this lookup is non-null, so an implementation cannot signal
     * "no link" through its result.
     */
    fun linkTo(atom: Atom): Link
    fun areConnected(first: Node, second: Node): Boolean
    fun indexOfItem(item: Item): Int
    fun applyLink(link: Link, branch: Branch): Link
    fun groupOf(atom: Atom): Group?
    fun isLinkEmpty(link: Link): Boolean
    fun atomOfItem(item: Item): Atom?
    fun wrapGroup(group: Group): GroupWrapper
    fun sizeOfList(list: ItemList): Int
    fun linkForAtom(atom: Atom): Link?
    fun isLinkClosed(link: Link): Boolean
    fun isLinkLocked(link: Link): Boolean
    fun isNodeLocked(node: Node): Boolean
    fun asBranch(edge: Edge): Branch?
    fun degreeOf(node: Node): Int
    fun listOfLink(link: Link): ItemList?
    fun isNodeRoot(node: Node): Boolean
    fun countOf(slot: Slot): Int
    fun copyAtom(atom: Atom): Atom?
    fun isLinkEnabled(edge: Edge): Boolean
    fun isNodeActive(node: Node): Boolean
    fun isAtomActive(atom: Atom): Boolean
    fun itemAt(atom: Atom, index: Int): Item
    fun endOfLink(link: Link): End
    fun linksFrom(link: Link, node: Node): List<Link>
    fun atomOfLink(edge: Edge): Atom?
    fun indexOfAtom(atom: Atom): Int
    fun slotOf(node: Node): Slot
    fun isLinkPresent(edge: Edge): Boolean
    fun slotOfBranch(branch: BranchNode): Slot?
}
