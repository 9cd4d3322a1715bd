package scrolling;

/** Told the adapter position of the item a snapping list settled on. */
public interface PositionCallback {
    void onPositionChanged(int position);
}
