// Stands in for com.google.firebase.firestore.EventListener (firebase-firestore): receives a
// snapshot listener's events on the main looper.
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
