// This project's stand-in for the Firebase Realtime Database SDK (GenericTypeIndicator): subclassed
// anonymously, its type argument tells DataSnapshot.getValue the generic type to build.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
