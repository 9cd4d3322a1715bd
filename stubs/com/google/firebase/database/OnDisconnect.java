// Stands in for com.google.firebase.database.OnDisconnect (firebase-database): a write kept by the
// FirebaseDatabase stand-in and applied when the connection drops (goOffline()). It keeps a copy of
// the value given, so later changes to the caller's map are not written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {

    private final DatabaseReference reference;

    OnDisconnect(DatabaseReference reference) {
        this.reference = reference;
    }

    public Task<Void> setValue(Object value) {
        reference.database.keepOnDisconnect(reference.path, FirebaseDatabase.copy(value));
        return Tasks.forResult(null);
    }
}
