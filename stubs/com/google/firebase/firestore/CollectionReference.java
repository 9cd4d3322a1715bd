// Stands in for com.google.firebase.firestore.CollectionReference (firebase-firestore): a
// collection of the FirebaseFirestore stand-in's in-process database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return FirebaseFirestore.Paths.lastSegment(collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore,
                FirebaseFirestore.Paths.check(collectionPath + "/" + documentPath, false));
    }

    /** Writes the data under a new 20-character id, as Firestore's add does. */
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        DocumentReference ref = document(id.toString());
        return ref.set(data).continueWith(task -> (DocumentReference) d(ref, task));
    }

    // R8-named lambda of the real add(): once the write is done, the result is the new document.
    public static Object d(DocumentReference ref, Task task) {
        task.getResult();
        return ref;
    }
}
