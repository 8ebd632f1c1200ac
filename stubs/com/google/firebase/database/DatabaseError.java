// This project's stand-in for the Firebase Realtime Database SDK (DatabaseError): the error a
// listener's onCancelled gets; the in-process tree itself never cancels.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        // A plain RuntimeException; the SDK gives a DatabaseException.
        return new RuntimeException(message);
    }
}
