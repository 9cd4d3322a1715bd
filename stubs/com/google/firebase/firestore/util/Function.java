// Stands in for com.google.firebase.firestore.util.Function (firebase-firestore): the function
// type the app's merged-lambda dispatcher implements.
package com.google.firebase.firestore.util;

public interface Function<F, T> {

    T apply(F input);
}
