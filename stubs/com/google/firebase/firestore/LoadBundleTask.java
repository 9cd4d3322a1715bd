// Stands in for com.google.firebase.firestore.LoadBundleTask (firebase-firestore): type only, as
// cast by the app's merged-lambda dispatcher; this stand-in loads no bundles.
package com.google.firebase.firestore;

public class LoadBundleTask {

    private LoadBundleTask() {
    }
}
