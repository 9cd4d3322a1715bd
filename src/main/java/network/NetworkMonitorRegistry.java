package network;

/** Holds the app's one NetworkMonitor, set by the Application when it starts. */
public final class NetworkMonitorRegistry {
    private static final NetworkMonitorRegistry INSTANCE = new NetworkMonitorRegistry();

    public volatile NetworkMonitor monitor;

    private NetworkMonitorRegistry() {
    }

    public static NetworkMonitorRegistry getInstance() {
        return INSTANCE;
    }
}
