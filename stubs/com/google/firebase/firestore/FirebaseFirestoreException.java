// Stands in for com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore): a
// failed read or write of the FirebaseFirestore stand-in.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
