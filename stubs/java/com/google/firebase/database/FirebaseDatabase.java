package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database (not served by any registry here). Its records are read
 * from the address in the system property "firebase.database.url" (the stand-in server of stubs/).
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(System.getProperty("firebase.database.url"));
    }
}
