package com.alravio.withu.modules.connectionbuddy.models;

/** Whether the device has a working network connection; value 1 means connected. */
public enum ConnectivityState {
    CONNECTED(1),
    DISCONNECTED(0);

    public final int value;

    ConnectivityState(int value) {
        this.value = value;
    }
}
