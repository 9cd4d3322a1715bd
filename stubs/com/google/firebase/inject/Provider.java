// Stands in for com.google.firebase.inject.Provider (firebase-components): supplies a component.
package com.google.firebase.inject;

public interface Provider<T> {

    T get();
}
