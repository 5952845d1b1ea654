package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (a sign-in service that can't be had here): it only
 * records whether a user is signed in, so the app's sign-out runs.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private boolean signedIn = true;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
        signedIn = false;
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}
