// Stands in for com.google.firebase.appcheck.AppCheckProviderFactory (firebase-appcheck): what
// FirebaseAppCheck installs. Nothing attests the app here, so it carries no behaviour.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
