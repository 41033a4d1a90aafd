// Stand-in for Firebase Realtime Database's DatabaseError, as a type only: the in-memory tree has
// no rules or connection to fail, so no listener is ever cancelled with one.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
