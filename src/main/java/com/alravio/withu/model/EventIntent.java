/*
 * Wraps a single Android Intent in a mutable holder so it can be passed along and replaced through
 * its setter.
 */
package com.alravio.withu.model;

import android.content.Intent;

import androidx.annotation.Keep;

@Keep
public class EventIntent {

    private Intent messageIntent;

    public Intent getMessageIntent() {
        return messageIntent;
    }

    public void setMessageIntent(Intent intent) {
        messageIntent = intent;
    }

    public EventIntent(Intent messageIntent) {
        this.messageIntent = messageIntent;
    }
}
