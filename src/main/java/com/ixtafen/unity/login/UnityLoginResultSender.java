/*
 * Turns native login and token results into JSON strings and delivers them to Unity with
 * UnitySendMessage, addressed to one receiver object and one of two method names. success, cancel
 * and failed share send, and the two token methods share sendFirebaseMessageToken.
 */
package com.ixtafen.unity.login;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

final class UnityLoginResultSender {
    private static final String RECEIVER = "~<#UnityLogin#>~";
    private static final String LOGIN_METHOD = "OnNativeLoginResult";
    private static final String FIREBASE_MESSAGE_TOKEN_METHOD = "OnNativeFirebaseMessageToken";

    private UnityLoginResultSender() {
    }

    static void success(String providerId, String idToken, String accessToken) {
        send(providerId, "success", idToken, accessToken, null);
    }

    static void cancel(String providerId, String message) {
        send(providerId, "cancel", null, null, message);
    }

    static void failed(String providerId, String message) {
        send(providerId, "failed", null, null, message);
    }

    /**
     * Null arguments become empty strings, so the message always holds all five keys; for example,
     * cancel("facebook.com", msg) sends an empty idToken and accessToken. A JSONException from put
     * is ignored, and the message is still sent.
     */
    private static void send(String providerId, String state, String idToken, String accessToken, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("providerId", providerId == null ? "" : providerId);
            json.put("state", state);
            json.put("idToken", idToken == null ? "" : idToken);
            json.put("accessToken", accessToken == null ? "" : accessToken);
            json.put("message", message == null ? "" : message);
        } catch (JSONException ignored) {
        }
        UnityPlayer.UnitySendMessage(RECEIVER, LOGIN_METHOD, json.toString());
    }

    static void firebaseMessageTokenSuccess(String token) {
        sendFirebaseMessageToken("success", token, null);
    }

    static void firebaseMessageTokenFailed(String message) {
        sendFirebaseMessageToken("failed", null, message);
    }

    /**
     * Follows the same pattern as send with three keys, state, token and message, each written as
     * "" when null.
     */
    private static void sendFirebaseMessageToken(String state, String token, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            json.put("token", token == null ? "" : token);
            json.put("message", message == null ? "" : message);
        } catch (JSONException ignored) {
        }
        UnityPlayer.UnitySendMessage(RECEIVER, FIREBASE_MESSAGE_TOKEN_METHOD, json.toString());
    }
}
