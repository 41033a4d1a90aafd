// Stand-in for Firebase Auth's TwitterAuthProvider.
package com.google.firebase.auth;

public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) {
        // The secret is dropped; the real credential carries both the token and the secret.
        return new AuthCredential("twitter.com", token);
    }
}
