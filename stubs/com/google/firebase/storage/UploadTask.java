// This project's stand-in for the Firebase Storage SDK (UploadTask): the outcome of a put, handed
// to its success listener (a TaskSnapshot) or failure listener on the main looper.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /** What a finished upload reports. */
    public static class TaskSnapshot {
    }
}
