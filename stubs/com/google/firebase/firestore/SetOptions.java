// Stands in for com.google.firebase.firestore.SetOptions (firebase-firestore): set with merge
// keeps the fields the data does not name.
package com.google.firebase.firestore;

public final class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
