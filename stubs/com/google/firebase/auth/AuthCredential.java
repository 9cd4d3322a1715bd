// Stands in for com.google.firebase.auth.AuthCredential (firebase-auth): what a sign-in or
// re-authentication presents to the FirebaseAuth stand-in of stubs/.
package com.google.firebase.auth;

public abstract class AuthCredential {

    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    static final class Email extends AuthCredential {
        final String email;
        final String password;

        Email(String email, String password) {
            super("password");
            this.email = email;
            this.password = password;
        }
    }

    /** An identity provider's id token (Google, Facebook ...). */
    static final class IdToken extends AuthCredential {
        final String idToken;

        IdToken(String provider, String idToken) {
            super(provider);
            this.idToken = idToken;
        }
    }
}
