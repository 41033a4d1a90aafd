/*
 * Gets the database server's clock by writing the ServerValue.TIMESTAMP placeholder to the root
 * "ServerTimestamp" node and reading it back once; the server replaces the placeholder with its
 * time in milliseconds. The read starts only after the write completes successfully. A failed
 * write, a cancelled read or a value that isn't a Long each end in onError.
 */
package app.post;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class ServerTime {
    private static DatabaseReference serverTimestampRef() {
        return FirebaseDatabase.getInstance().getReference("ServerTimestamp");
    }

    public static void fetchServerTime(final ServerTimeCallback callback) {
        serverTimestampRef().setValue(ServerValue.TIMESTAMP)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure, both this listener and the completion listener run; the
                        // early return in onComplete keeps onError to a single call.
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failed write has already been reported by the failure listener.
                if (!task.isSuccessful()) {
                    return;
                }
                serverTimestampRef().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A value that is not a Long is reported through onError; onTime runs
                        // outside any catch, so its own failures are not reported as onError.
                        Object serverTime = snapshot.getValue();
                        if (callback != null) {
                            if (serverTime instanceof Long) {
                                callback.onTime((Long) serverTime);
                            } else {
                                callback.onError();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * onTime only ever gets a non-null Long from this class, since it is called after the
     * instanceof check.
     */
    public interface ServerTimeCallback {
        void onTime(Long serverTime);

        void onError();
    }
}
