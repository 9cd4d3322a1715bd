package com.alravio.withu.modules.connectionbuddy.models;

/** The network seen by a connectivity change: state 1 when it is connected, else 0. */
public class ConnectivityInfo {
    public final int state;

    public ConnectivityInfo(int state) {
        this.state = state;
    }
}
