package com.alravio.withu.modules.connectionbuddy.models;

/** A change of the device's network connection, sent to the registered listeners. */
public class ConnectivityEvent {
    public final ConnectivityState state;
    public final ConnectivityInfo networkInfo;

    public ConnectivityEvent(ConnectivityState state) {
        this.state = state;
        this.networkInfo = new ConnectivityInfo(state.value);
    }
}
