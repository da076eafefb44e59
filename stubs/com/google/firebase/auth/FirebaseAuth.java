/*
 * Stand-in for Firebase Auth: signing in with a provider's credential or a custom token makes a
 * plain user of that provider; an empty token fails, as it does there.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential.provider, credential.token);
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        return signIn("custom", token);
    }

    private Task<AuthResult> signIn(String provider, String token) {
        if (token == null || token.isEmpty()) {
            return Task.failed(new IllegalArgumentException("Given token is empty."));
        }
        currentUser = new FirebaseUser(provider, token);
        Log.i("FirebaseAuth", "signed in " + currentUser.getUid() + " with " + provider);
        return Task.completed(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
        Log.i("FirebaseAuth", "signed out");
    }
}
