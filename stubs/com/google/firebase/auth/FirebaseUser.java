// Stand-in for Firebase Auth's FirebaseUser. The uid is a hash of the provider and the account, so
// the same account gets the same uid each time. A token that is a JWT (a Google ID token) names
// the account by its "sub" claim and gives the profile in its "name" and "picture"
// claims, as Firebase reads them; another token is the account itself and gives no profile.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String photoUrl;

    FirebaseUser(AuthCredential credential) {
        JSONObject claims = new JSONObject();
        String[] parts = credential.token.split("\\.");
        if (parts.length == 3) {
            try {
                claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            } catch (JSONException | IllegalArgumentException e) {
                // not a JWT: the token is the account
            }
        }
        uid = hash(credential.provider + ":" + claims.optString("sub", credential.token));
        displayName = claims.optString("name", null);
        photoUrl = claims.optString("picture", null);
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    private static String hash(String account) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
