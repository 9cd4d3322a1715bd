/*
 * An ArrayList of Item that also satisfies ItemList, presized to capacity.
 */
package graph

class ItemArrayList(capacity: Int) : ArrayList<Item>(capacity), ItemList
