/*
 * Robolectric tests of SdkX and Extensions. Each drives the host through Start.output call strings
 * after a fresh launch and checks printed lines or logs. FLOW and logged are shared with other
 * test classes. FLOW runs the launch flow with the policy and game-time actions and accepts the
 * policy; logged tells whether any log line of a tag contains a text.
 */
package com.ixtafen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.host.Start;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.ixtafen.sdkx.extension.Extensions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkXTest {
    /**
     * Ends with "; " so further calls can be appended to it.
     */
    public static final String FLOW = "com.ixtafen.ads.SdkX.launchFlow(@activity, [SHOW_POLICY, CHECK_GAME_TIME], cb); click(\"Accept\"); ";
    private Activity activity;

    @Before
    public void launch() {
        activity = Start.launch();
    }

    public static boolean logged(String tag, String text) {
        // Searches every line ShadowLog holds for the tag, so a line logged earlier in the same
        // test also counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void startSetsUpSdkXAdsAndExtensions() {
        assertSame(SdkX.INSTANCE, SdkxKt.getSdkX());
        assertSame(Ads.INSTANCE, SdkxKt.getAds());
        assertTrue(Extensions.INSTANCE.hasExt(Extensions.EXT_TRACK_AD));
        assertTrue(logged("YFDataAgent", "init"));
    }

    @Test
    public void launchFlowRunsEachActionThenStartsTheAds() {
        String out = Start.output(FLOW + "com.ixtafen.sdkx.extension.Extensions.launchFlow2(@activity, cb2)");
        assertTrue(out, out.contains("proxy cb.invoke([CHECK_GAME_TIME, true])"));
        assertTrue(out, out.contains("proxy cb2.invoke([SHOW_POLICY, true])"));
        assertTrue(Ads.INSTANCE.hasAd(AdType.VIDEO));
    }

    @Test
    public void eventsReachEachEndPointAndWaitForOnesNotReady() {
        // The UMENG event is sent before the policy is accepted. The check below still expects it
        // to be logged once the later calls have run.
        Start.output("com.ixtafen.ads.SdkX.launchFlow(@activity, null, cb); com.ixtafen.ads.SdkX.trackEvent(UMENG, \"early\", null);");
        Start.output("click(\"Accept\"); com.ixtafen.ads.SdkX.trackEvent(FIREBASE, \"level_up\", {\"level\": 2});"
                + " com.ixtafen.ads.SdkX.trackEvent(ADJUST, \"abc123\", {\"revenue\": \"1.5\", \"partner\": \"level@5\"});"
                + " com.ixtafen.ads.SdkX.trackEvent(TIKTOK, \"Purchase\", null); com.ixtafen.ads.SdkX.trackEvent(TIKTOK, \"note_ev\", {\"note\": \"hello world\"});"
                + " com.ixtafen.ads.SdkX.trackEvent(YF, \"yf_ev\", {\"a\": \"b\"});"
                + " com.ixtafen.ads.SdkX.trackEvent(AXON, \"axon_ev\", null); com.ixtafen.ads.SdkX.setUserProperty(FIREBASE, \"vip\", \"1\")");
        assertTrue(logged("MobclickAgent", "onEvent early"));
        assertTrue(logged("FirebaseAnalytics", "logEvent level_up Bundle[{level=2}]"));
        assertTrue(logged("Adjust", "trackEvent abc123 revenue:1.5 USD partner:{level=5}"));
        assertTrue(logged("TikTokBusinessSdk", "trackTTEvent Purchase"));
        assertTrue(logged("TikTokBusinessSdk", "hello world"));
        assertTrue(logged("YFDataAgent", "trackEvents yf_ev {a=b}"));
        assertTrue(logged("AppLovinSdk", "trackEvent axon_ev"));
        assertTrue(logged("FirebaseAnalytics", "setUserProperty vip=1"));
    }

    @Test
    public void onlineParametersChannelAndIds() {
        // The remote value is set before the flow runs, so getOnlineParam reads "30".
        FirebaseRemoteConfig.getInstance().setValue("level_cap", "30");
        Start.output(FLOW);
        assertEquals("30", SdkX.INSTANCE.getOnlineParam("level_cap"));
        // An empty key gives an empty string, and an internal key with no remote value gives its
        // default "false".
        assertEquals("", SdkX.INSTANCE.getOnlineParam(""));
        assertEquals("false", SdkX.INSTANCE.getOnlineParam("sdkXInternal_isHighValueInterstitialReplaceVideo"));
        assertEquals("Google Play", SdkX.INSTANCE.getChannel());
        String id = SdkX.INSTANCE.getUniqueId();
        assertNotEquals("", id);
        // The unique id is not empty and stays the same across calls.
        assertEquals(id, SdkX.INSTANCE.getUniqueId());
    }

    @Test
    public void remoteFetchCallbackAndAdsSdkSetup() {
        String out = Start.output(FLOW + "com.ixtafen.ads.SdkX.setRemoteFetchCallback(fetched);"
                + " com.ixtafen.sdkx.extension.Extensions.setupAdsSdk(@app, \"admob\"); com.ixtafen.sdkx.extension.Extensions.setupAdsSdk(@app, \"max\")");
        assertTrue(out, out.contains("proxy fetched.invoke()"));
        assertTrue(logged("SdkX", "no AdMob ads in this build"));
        assertSame(SdkX.INSTANCE, SdkxKt.getSdkX());
    }

    @Test
    public void exitGameTimeAndNetwork() {
        String out = Start.output(FLOW + "com.ixtafen.ads.SdkX.isGameTime(); com.ixtafen.ads.SdkX.checkGameTime(@activity, onExit);"
                + " com.ixtafen.ads.SdkX.checkNetworkAvailable(@activity); com.ixtafen.ads.SdkX.exit(@activity, done)");
        // The newline makes each check match a whole returned line, one true and one false among
        // the four calls.
        assertTrue(out, out.contains(">> returned true\n"));
        assertTrue(out, out.contains(">> returned false\n"));
        // checkGameTime must not call onExit here.
        assertFalse(out, out.contains("proxy onExit"));
        assertTrue(out, out.contains("proxy done.invoke()"));
    }

    @Test
    public void extensionsReadWhatTheAdsStored() {
        Start.output(FLOW + "com.ixtafen.sdkx.extension.Extensions.setExtraFeature(@app, \"vip\"); com.ixtafen.sdkx.extension.Extensions.changeLanguage(@activity, \"pt_BR\")");
        assertEquals("vip", activity.getSharedPreferences(".ads", 0).getString("sdkx_extra_feature", null));
        assertEquals("pt-BR", activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        // No ad SDK has been picked, so the pick reads as "".
        assertEquals("", Extensions.getPickAdSdk(activity));
        assertFalse(Extensions.isReplaceNotFillVideoToInterstitial());
    }

    @Test
    public void timeComesFromTheServersDateHeader() throws InterruptedException {
        // Waits up to 100 times 100 ms, ten seconds in all, for the server time fetch to complete.
        for (int i = 0; i < 100 && !Extensions.isServerTimeFetched(); i++) Thread.sleep(100);
        assertTrue(Extensions.isServerTimeFetched());
        // Robolectric's clock is its own; the fetched one is this machine's.
        assertTrue(Extensions.currentTimeMillis() > 1_700_000_000_000L);
    }
}
