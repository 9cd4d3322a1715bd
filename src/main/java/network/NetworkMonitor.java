package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.connectivity.ConnectivityListener;

import com.alravio.withu.modules.connectionbuddy.models.ConnectivityEvent;
import com.alravio.withu.modules.connectionbuddy.models.ConnectivityState;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's network state: asks the ConnectivityManager whether a network is connected and
 * tells registered listeners of each change. The Application builds one and keeps it in
 * NetworkMonitorRegistry; getInstance() gives that one.
 */
public class NetworkMonitor {
    /** The settings of a monitor: the context it watches the network from. */
    public static class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
    }

    public final Builder configuration;
    /** The receivers of the registered owners, by the owner's toString(). */
    public final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    /** A monitor with the settings of builder; the second argument is not used. */
    public NetworkMonitor(Builder builder, Object unused) {
        this.configuration = builder;
    }

    public static NetworkMonitor getInstance() {
        NetworkMonitor monitor = NetworkMonitorRegistry.getInstance().monitor;
        if (monitor == null) {
            throw new IllegalStateException("NetworkMonitor is not set up: the Application sets it in onCreate");
        }
        return monitor;
    }

    /** True when the active network is connected. */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager)
                configuration.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean connected() {
        return isConnected();
    }

    /** True when the device can reach the internet: its active network, which carries the default route, is connected. */
    public boolean isOnline() {
        return isConnected();
    }

    /**
     * Tells listener of each change of the connection until owner is unregistered. An owner
     * registered again keeps only its newest listener.
     */
    public synchronized void registerForConnectivityEvents(Object owner, final ConnectivityListener listener) {
        unregisterFromConnectivityEvents(owner);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onConnectivityChanged(new ConnectivityEvent(
                        isConnected() ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED));
            }
        };
        receivers.put(owner.toString(), receiver);
        configuration.context.registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregisterFromConnectivityEvents(Object owner) {
        BroadcastReceiver receiver = receivers.remove(owner.toString());
        if (receiver != null) {
            configuration.context.unregisterReceiver(receiver);
        }
    }
}
