// Stands in for com.google.firebase.auth.EmailAuthProvider (firebase-auth).
package com.google.firebase.auth;

public final class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    /**
     * Accepts a null or empty email or password, which the library rejects with
     * IllegalArgumentException.
     */
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential.Email(email, password);
    }
}
