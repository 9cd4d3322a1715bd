// Stands in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth): a Google id token
// becomes a credential of provider "google.com".
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential.IdToken(PROVIDER_ID, idToken != null ? idToken : accessToken);
    }
}
