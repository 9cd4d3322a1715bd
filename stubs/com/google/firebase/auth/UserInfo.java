// Stands in for com.google.firebase.auth.UserInfo (firebase-auth): one provider entry of a
// FirebaseUser's provider data.
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
