// Stands in for com.google.firebase.auth.FirebaseAuthUserCollisionException (firebase-auth): an email already used by another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
