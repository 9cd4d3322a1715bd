package callbacks;

/**
 * The activity that hosts the home screen. HomeFragment keeps it to reach its host (the main
 * screen) when the signed-out user must be sent back to login.
 */
public interface MainCallback {
}
