/*
 * Checks JavaBridge's Firebase link to Unity. Sign-ins and token refreshes are read from
 * UnityPlayer.sentMessages, or from a callback while one is set, and the current account follows
 * each sign-in and clears on logout. The second test feeds a message and a new token to
 * FirebaseMessagingExtService and expects them to reach Unity and JavaBridge once Start.settle has
 * run.
 */
package com.ixtafen.unity.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixtafen.host.Start;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavaBridgeTest {
    /**
     * Returns the newest message sent to Unity; it throws if none was sent.
     */
    private String last() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void signInsReachUnityAndTheAccountFollowsThem() throws Exception {
        Start.launch();
        Start.runCalls("com.ixtafen.unity.firebase.JavaBridge.initFirebaseService(); "
                + "com.ixtafen.unity.firebase.JavaBridge.login(\"google.com\")");
        assertEquals("~<#Firebase#>~.OnLoginSuccessful(google.com)", last());
        assertEquals("google.com", new JSONObject(JavaBridge.currentAccount()).getString("providerId"));
        Start.runCalls("com.ixtafen.unity.firebase.JavaBridge.refreshIdToken()");
        assertTrue(last(), last().startsWith("~<#Firebase#>~.OnAccountToken(id-token-"));

        List<String> calls = new ArrayList<>();
        // The callback receives the Unity method name and its argument, joined here with a space.
        JavaBridge.setCallback((method, args) -> calls.add(method + " " + args));
        Start.runCalls("com.ixtafen.unity.firebase.JavaBridge.login(\"facebook.com\")");
        assertEquals(List.of("OnLoginSuccessful facebook.com"), calls);
        assertEquals("facebook.com", new JSONObject(JavaBridge.currentAccount()).getString("providerId"));
        // The callback is set on the class rather than on an instance, so it is cleared before the
        // test goes on.
        JavaBridge.setCallback(null);

        JavaBridge.logout();
        assertNull(JavaBridge.currentAccount());
    }

    @Test
    public void messagesAndNewTokensReachUnityThroughTheLocalBroadcast() throws Exception {
        Start.launch();
        JavaBridge.initFirebaseService(UnityPlayer.currentActivity);
        FirebaseMessagingExtService service = Robolectric.setupService(FirebaseMessagingExtService.class);
        Bundle bundle = new Bundle();
        // RemoteMessage treats the google.* keys and from as message metadata, so reward is the
        // only data key.
        bundle.putString("google.message_id", "m-1");
        bundle.putString("from", "/topics/all_users");
        bundle.putLong("google.sent_time", 1700000000000L);
        bundle.putInt("google.ttl", 60);
        bundle.putString("reward", "gems");
        service.onMessageReceived(new RemoteMessage(bundle));
        // Settling lets the relayed message arrive before the last one is read.
        Start.settle();
        String sent = last();
        assertTrue(sent, sent.startsWith("~<#Firebase#>~.OnMessage("));
        // The JSON lies between the first '(' and the final character, which is the closing
        // parenthesis.
        JSONObject json = new JSONObject(sent.substring(sent.indexOf('(') + 1, sent.length() - 1));
        assertEquals("m-1", json.getString("message_id"));
        assertEquals("gems", json.getJSONObject("data").getString("reward"));
        // Exactly one data key means the metadata did not leak into data.
        assertEquals(1, json.getJSONObject("data").length());

        service.onNewToken("token-2");
        Start.settle();
        assertEquals("token-2", JavaBridge.getFirebaseMessageToken());
    }
}
