// Stands in for com.google.firebase.inject.Deferred (firebase-components): a component that may
// arrive later; its handler is what the app's merged-lambda dispatchers implement.
package com.google.firebase.inject;

public interface Deferred<T> {

    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }

    void whenAvailable(DeferredHandler<T> handler);
}
