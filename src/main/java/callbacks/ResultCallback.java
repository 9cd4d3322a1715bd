package callbacks;

import java.util.List;

/**
 * Receives what a picker loader found.
 */
public interface ResultCallback<T> {
    void onResult(List<T> files);
}
