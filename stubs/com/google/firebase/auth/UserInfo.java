/*
 * Stand-in for Firebase Auth's UserInfo: a provider a user signed in with.
 */
package com.google.firebase.auth;

public class UserInfo {
    private final String providerId;

    UserInfo(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }
}
