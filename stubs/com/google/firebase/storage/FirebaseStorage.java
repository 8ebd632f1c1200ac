// This project's stand-in for the Firebase Storage SDK (FirebaseStorage): files kept under a local
// folder, the system property firebase.storage.dir, else "firebase-storage" in the app's files dir.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        String dir = System.getProperty("firebase.storage.dir");
        return dir != null ? new File(dir) : new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");
    }
}
