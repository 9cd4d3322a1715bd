package com.alravio.withu.modules.commons.views;

/**
 * Told by a security tab (pattern = 0, PIN = 1) once the user has entered a hash that was confirmed
 * or that matches the required one.
 */
public interface HashListener {
    void onHashChanged(String hash, int type);
}
