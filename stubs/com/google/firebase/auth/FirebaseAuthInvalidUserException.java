// Stands in for com.google.firebase.auth.FirebaseAuthInvalidUserException (firebase-auth): an unknown, deleted or disabled account.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
