package app.connectivity;

import com.alravio.withu.modules.connectionbuddy.models.ConnectivityEvent;

/** Told by NetworkMonitor each time the network connection changes while registered. */
public interface ConnectivityListener {
    void onConnectivityChanged(ConnectivityEvent event);
}
