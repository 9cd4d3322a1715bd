package observers;

/** The observer DataStore keeps (DataStore.dataObserver); only stored, no member is called. */
public interface DataObserver {
}
