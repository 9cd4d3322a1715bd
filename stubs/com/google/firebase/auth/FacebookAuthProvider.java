// Stands in for com.google.firebase.auth.FacebookAuthProvider (firebase-auth): a Facebook access
// token becomes a credential of provider "facebook.com".
package com.google.firebase.auth;

public final class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null) {
            throw new IllegalArgumentException("Must specify an accessToken.");
        }
        return new AuthCredential.IdToken(PROVIDER_ID, accessToken);
    }
}
