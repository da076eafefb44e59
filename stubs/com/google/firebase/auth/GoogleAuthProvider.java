/*
 * Stand-in for Firebase Auth's Google provider.
 */
package com.google.firebase.auth;

/**
 * Keeps one token, idToken first; Firebase keeps both.
 */
public final class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken);
    }
}
