// Stands in for com.google.firebase.database.DatabaseException (firebase-database): a value that
// cannot be read as the type asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
