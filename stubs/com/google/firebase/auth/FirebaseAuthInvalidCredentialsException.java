// Stands in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (firebase-auth): a malformed or wrong credential (bad email, wrong or weak password).
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
