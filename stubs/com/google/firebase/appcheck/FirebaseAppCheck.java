// Stands in for com.google.firebase.appcheck.FirebaseAppCheck (firebase-appcheck): the provider
// factory install is accepted and kept; the in-process Firebase stand-ins check no tokens.
package com.google.firebase.appcheck;

public class FirebaseAppCheck {

    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    private volatile AppCheckProviderFactory factory;

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.factory = factory;
    }
}
