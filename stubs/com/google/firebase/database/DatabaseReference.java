// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree
// of FirebaseDatabase; writes apply at once and return completed Tasks.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        // The path's characters are not checked; the real child throws DatabaseException for a
        // path holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, FirebaseDatabase.toNode(value)));
        return Tasks.forResult(null);
    }

    /** Each key is a path under this location (it may have several segments); null removes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> nodes = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            // Overlapping keys are not rejected here and are written in the map's order; the real
            // updateChildren throws when one path is an ancestor of another.
            nodes.put(child(entry.getKey()).path, FirebaseDatabase.toNode(entry.getValue()));
        }
        database.write(nodes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
