// Stands in for com.google.firebase.database.ServerValue (firebase-database): TIMESTAMP is
// replaced by the write time (milliseconds) when the FirebaseDatabase stand-in stores it.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
