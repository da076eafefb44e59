/*
 * Stand-in for Facebook's FacebookSdk: the SDK is ready from the start, as its startup provider
 * makes it there, so initialising it does nothing more.
 */
package com.facebook;

public final class FacebookSdk {
    public static void fullyInitialize() {
    }
}
