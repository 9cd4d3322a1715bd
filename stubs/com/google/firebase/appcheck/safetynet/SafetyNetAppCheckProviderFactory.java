// Stands in for com.google.firebase.appcheck.safetynet.SafetyNetAppCheckProviderFactory
// (firebase-appcheck-safetynet): the factory handed to FirebaseAppCheck.
package com.google.firebase.appcheck.safetynet;

import com.google.firebase.appcheck.AppCheckProviderFactory;

/**
 * Unlike the library's factory, this one creates no SafetyNet provider.
 */
public class SafetyNetAppCheckProviderFactory implements AppCheckProviderFactory {

    private static final SafetyNetAppCheckProviderFactory INSTANCE = new SafetyNetAppCheckProviderFactory();

    private SafetyNetAppCheckProviderFactory() {
    }

    public static SafetyNetAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }
}
