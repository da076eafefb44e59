/*
 * Stand-in for Facebook's CallbackManager: holds the login callback registered with it.
 */
package com.facebook;

import android.content.Intent;

public final class CallbackManager {
    public FacebookCallback<?> callback;

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
