/*
 * Lazily creates one shared AppExecutors, checking for null both outside and inside a class-level
 * lock so only the first caller builds it.
 */
package app.executor;

public class AppExecutors {

    public static AppExecutors instance;

    /**
     * Built together with the holder, so the first getInstance call also starts all three
     * executors.
     */
    public final AppUtils executors = new DefaultExecutors();

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) instance = new AppExecutors();
            }
        }
        return instance;
    }

}
