// Stand-in for Firebase Storage's UploadTask: copies the content of a Uri to the object's file and
// completes, or fails with the IOException.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(Context context, Uri source, File target) {
        target.getParentFile().mkdirs();
        // The copy runs synchronously on the calling thread, unlike Firebase, which uploads in the
        // background.
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            complete(null, e);
            return;
        }
        complete(new TaskSnapshot(), null);
    }

    public class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
