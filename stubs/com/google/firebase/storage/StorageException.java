// Stands in for com.google.firebase.storage.StorageException (firebase-storage): a failed storage
// operation with Firebase's error code.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * Carries only an error code and message, without the real exception's HTTP status or
 * recoverability.
 */
public class StorageException extends FirebaseException {

    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    static StorageException notFound(StorageReference ref) {
        return new StorageException(ERROR_OBJECT_NOT_FOUND, "Object does not exist at location " + ref.getPath());
    }

    public int getErrorCode() {
        return errorCode;
    }
}
