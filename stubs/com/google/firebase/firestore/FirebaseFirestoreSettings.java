// Stands in for com.google.firebase.firestore.FirebaseFirestoreSettings (firebase-firestore):
// settings are accepted and kept; the in-process database has no network or disk cache to tune.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    final boolean sslEnabled;
    final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        this.sslEnabled = builder.sslEnabled;
        this.persistenceEnabled = builder.persistenceEnabled;
    }

    public static final class Builder {
        private boolean sslEnabled = true;
        private boolean persistenceEnabled = true;

        public Builder setSslEnabled(boolean enabled) {
            this.sslEnabled = enabled;
            return this;
        }

        public Builder setPersistenceEnabled(boolean enabled) {
            this.persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
