// Stands in for com.google.firebase.auth.FirebaseAuthException (firebase-auth): a refused auth
// request with Firebase's error code (ERROR_WRONG_PASSWORD, ERROR_USER_NOT_FOUND ...).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
