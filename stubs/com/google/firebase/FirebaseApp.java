/*
 * Stand-in for Firebase's FirebaseApp: the default app, present from the start as the real SDK's
 * startup provider makes it.
 */
package com.google.firebase;

public final class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
