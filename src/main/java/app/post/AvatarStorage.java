/*
 * Builds Firebase Storage references from the bucket root, and deletes post images by their stored
 * name.
 */
package app.post;

import android.app.Activity;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Storage places of social images: a user's avatar at Avatar/{userId}, post images at Post/{name}
 * with a name of their own, so a post keeps only the name.
 */
public class AvatarStorage {

    /** The avatar's place, or a new place for a post image of the user. */
    public static StorageReference getStorageRef(String userId, boolean isAvatar) {
        StorageReference root = FirebaseStorage.getInstance().getReference();
        if (isAvatar) {
            return root.child("Avatar").child(userId);
        }
        // push().getKey() makes a unique key on the device without a network call, so each post
        // image gets a new name userId_key. The avatar path is reused, so a new avatar overwrites
        // the old one.
        return root.child("Post").child(userId + "_" + FirebaseDatabase.getInstance().getReference().push().getKey());
    }

    /** Deletes the post image stored under this name. */
    public static void deleteImage(Activity activity, String imageStorageName) {
        FirebaseStorage.getInstance().getReference().child("Post").child(imageStorageName).delete();
    }
}
