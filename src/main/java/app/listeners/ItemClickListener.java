package app.listeners;

/** Told of a tap on the item at a position of a list or pager. */
public interface ItemClickListener {
    void onItemClick(int position);
}
