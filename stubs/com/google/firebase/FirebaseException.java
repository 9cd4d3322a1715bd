// Stands in for com.google.firebase.FirebaseException (firebase-common): base of the failures the
// Firebase stand-ins of stubs/ report through their Tasks.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
