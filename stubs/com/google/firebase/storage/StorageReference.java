// Stand-in for Firebase Storage's StorageReference: an object is the file
// <files folder of the app>/firebase-storage/<path>; its download URL is that file's file: Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(FirebaseApp.getInstance().getApplicationContext(), uri, file());
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.<Uri>forException(notFound());
    }

    public Task<Void> delete() {
        // A missing object fails with FileNotFoundException in this stub, unlike Firebase Storage,
        // which fails with a StorageException.
        return file().delete() ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(notFound());
    }

    private File file() {
        return new File(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage"), path);
    }

    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
