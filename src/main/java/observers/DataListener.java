package observers;

/** The listener DataStore keeps (DataStore.dataListener); only stored, no member is called. */
public interface DataListener {
}
