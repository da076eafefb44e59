/*
 * Checks the native sign-in and message-token results that UnityLoginBridge sends to Unity.
 * lastMessage runs a script, settles, requires at least one new message and returns the newest.
 * The tests cover Google and Facebook success, an unsupported provider, a null current activity,
 * and a token that is sent first and then returned from cache.
 */
package com.ixtafen.unity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtafen.host.Start;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityLoginBridgeTest {
    private String lastMessage(String call) {
        int sent = UnityPlayer.sentMessages.size();
        Start.runCalls(call);
        Start.settle();
        // Comparing counts makes the helper fail when a call sent nothing, instead of quietly
        // returning an older message.
        assertTrue(call, UnityPlayer.sentMessages.size() > sent);
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void googleAndFacebookSignInsReachUnity() {
        Start.launch();
        String google = lastMessage("com.ixtafen.unity.login.UnityLoginBridge.login(\"google.com\")");
        assertTrue(google, google.contains("OnNativeLoginResult") && google.contains("\"state\":\"success\"")
                && google.contains("\"idToken\":\"google.com:sdkx-web-client"));
        String facebook = lastMessage("com.ixtafen.unity.login.UnityLoginBridge.login(\"facebook.com\")");
        assertTrue(facebook, facebook.contains("\"providerId\":\"facebook.com\",\"state\":\"success\"")
                && facebook.contains("\"accessToken\":\"facebook.com:"));
    }

    @Test
    public void unknownProviderAndMissingActivityFail() {
        Start.launch();
        String unknown = lastMessage("com.ixtafen.unity.login.UnityLoginBridge.login(\"twitter.com\")");
        assertTrue(unknown, unknown.contains("\"state\":\"failed\"") && unknown.contains("Unsupported provider: twitter.com"));
        // With no current activity, a provider that works above must fail with a message naming
        // the null activity.
        UnityPlayer.currentActivity = null;
        String none = lastMessage("com.ixtafen.unity.login.UnityLoginBridge.login(\"google.com\")");
        assertTrue(none, none.contains("\"state\":\"failed\"") && none.contains("currentActivity is null"));
    }

    @Test
    public void messageTokenIsSentAndThenCached() {
        Start.launch();
        String first = UnityLoginBridge.requestFirebaseMessageToken();
        // An empty script only settles, which picks up the token message that the request above
        // sent.
        String sent = lastMessage("");
        assertTrue(sent, sent.contains("OnNativeFirebaseMessageToken") && sent.contains("\"token\":\"fcm-"));
        // The first request returns an empty string; the second returns the token that was already
        // sent.
        assertEquals("", first);
        assertTrue(sent.contains(UnityLoginBridge.requestFirebaseMessageToken()));
    }
}
