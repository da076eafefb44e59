/*
 * Stand-in for Facebook's AccessToken: the token of a signed-in user.
 */
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
