// Shell standing for com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
// (firebase-crashlytics): the interface the app's merged-lambda dispatcher implements.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {

    void logEvent(String name, Bundle params);
}
