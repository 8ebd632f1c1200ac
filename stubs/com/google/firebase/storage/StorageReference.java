// This project's stand-in for the Firebase Storage SDK (StorageReference): a path in the local
// storage folder; puts write bytes or a file's content there, getBytes reads them back.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String path) {
        return new StorageReference(this.path + "/" + path);
    }

    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            file().getParentFile().mkdirs();
            Files.write(file().toPath(), bytes);
            task.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            task.setException(e);
        }
        return task;
    }

    public UploadTask putFile(Uri uri) {
        try {
            // Only the URI's path is read as a file, so content URIs fail here; Firebase opens
            // them through ContentResolver.
            return putBytes(Files.readAllBytes(Paths.get(uri.getPath())));
        } catch (IOException e) {
            UploadTask task = new UploadTask();
            task.setException(e);
            return task;
        }
    }

    /** The stored bytes; fails when nothing is stored here or it is larger than the maximum. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        Task<byte[]> task = new Task<>();
        try {
            byte[] bytes = Files.readAllBytes(file().toPath());
            if (bytes.length > maxDownloadSizeBytes) throw new IOException(getPath() + " is larger than " + maxDownloadSizeBytes + " bytes");
            task.setResult(bytes);
        } catch (IOException e) {
            task.setException(e);
        }
        return task;
    }
}
