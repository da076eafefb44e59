/*
 * Stand-in for Facebook's FacebookSdk: initialising it only marks it ready for a login.
 */
package com.facebook;

public final class FacebookSdk {
    private static boolean initialized;

    public static void fullyInitialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
