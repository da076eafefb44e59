/*
 * Robolectric tests of the Ads object: showing each ad type, results when an ad is missing or
 * disabled, revenue tracking, the splash skip, the install referrer and network state. Each test
 * starts from a launched activity with SdkXTest.FLOW already run. It drives Ads through
 * Start.output call strings or direct calls and checks printed lines or log lines through
 * SdkXTest.logged. Some tests swap private fields of Ads by reflection and put them back in
 * finally blocks.
 */
package com.ixtafen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixtafen.ads.SdkXTest.logged;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import com.ixtafen.host.Start;
import com.ixtafen.sdkx.AdListener;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.NativeAdParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;

    @Before
    public void launch() {
        // Launch comes first because the flow's @activity argument needs the launched activity.
        activity = Start.launch();
        Start.output(SdkXTest.FLOW);
    }

    @Test
    public void eachTypeShowsWithItsResultAndTheListenerHearsIt() {
        String out = Start.output("com.ixtafen.ads.Ads.setAdListener(listener); com.ixtafen.ads.Ads.showAd(VIDEO, cb); com.ixtafen.ads.Ads.showAd(INTERSTITIAL, cb);"
                + " com.ixtafen.ads.Ads.showAd(SPLASH, cb); com.ixtafen.ads.Ads.showBanner(80); com.ixtafen.ads.Ads.getBannerHeight(); com.ixtafen.ads.Ads.hideBanner();"
                + " com.ixtafen.ads.Ads.showDebugger(@activity)");
        assertTrue(out, out.contains("proxy cb.invoke([REWARD])"));
        assertTrue(out, out.contains("proxy listener.onAdRewarded([Ad(type=VIDEO"));
        assertTrue(out, out.contains("proxy listener.onAdClosed([Ad(type=INTERSTITIAL"));
        assertTrue(out, out.contains("proxy listener.onAdShown([Ad(type=SPLASH"));
        assertTrue(out, out.contains("proxy listener.onAdShown([Ad(type=BANNER"));
        // 50 is what getBannerHeight returned for the banner shown just before.
        assertTrue(out, out.contains(">> returned 50"));
        assertTrue(logged("AppLovinSdk", "showMediationDebugger"));
        Ads.INSTANCE.showNative(new NativeAdParams(1));
        // Idling the main looper runs the work showNative posted, which logs the shown native ad.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("MaxAd", "NATIVE shown native_unit"));
    }

    @Test
    public void anAdNotLoadedYetOrDisabledFails() {
        List<AdResult> results = new ArrayList<>();
        assertTrue(Ads.INSTANCE.hasAd(AdType.VIDEO));
        Ads.INSTANCE.showAd(AdType.VIDEO, r -> { results.add(r); return Unit.INSTANCE; });
        assertFalse(Ads.INSTANCE.hasAd(AdType.VIDEO));
        Ads.INSTANCE.showAd(AdType.VIDEO, r -> { results.add(r); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        Ads.INSTANCE.disableAd(AdType.INTERSTITIAL);
        Ads.INSTANCE.showAd(AdType.INTERSTITIAL, r -> { results.add(r); return Unit.INSTANCE; });
        // The order shows the timing. The second showAd, made while no video is loaded, fails at
        // once, while the first one's REWARD arrives only when the looper is idled. The disabled
        // interstitial fails last.
        assertEquals(List.of(AdResult.FAIL, AdResult.REWARD, AdResult.FAIL), results);
    }

    @Test
    public void revenueGoesThroughTheWrappersAndFiresTheirEvents() {
        System.setProperty("debug.applovin.revenue", "0.12");
        try {
            // An ad's revenue is set when it loads: the second of each carries the new value.
            Start.output("com.ixtafen.ads.Ads.showAd(VIDEO, cb); com.ixtafen.ads.Ads.showAd(INTERSTITIAL, cb); com.ixtafen.ads.Ads.showAd(VIDEO, cb); com.ixtafen.ads.Ads.showAd(INTERSTITIAL, cb)");
        } finally {
            // Cleared in finally so later tests load ads without the debug revenue.
            System.clearProperty("debug.applovin.revenue");
        }
        assertTrue(logged("Adjust", "trackEvent demo_ad_ltv callback:{ad_pid=video_unit, ad_adtype=video, ad_adnet=AppLovin, ad_event=1"));
        assertTrue(logged("Adjust", "trackEvent ext_reward"));
        assertTrue(logged("Adjust", "trackEvent ext_inters"));
        assertTrue(logged("YFDataAgent", "trackEvents ad_revenue {"));
        assertTrue(logged("FirebaseAnalytics", "logEvent Total_Ads_Revenue_01"));
        assertTrue(logged("Adjust", "trackAdRevenue applovin_max_sdk revenue:0.12 USD"));
    }

    @Test
    public void aSkippedSplashShowsNextTime() {
        Start.output("com.ixtafen.ads.Ads.skipSplashAdOnce(); com.ixtafen.ads.Ads.showSplashIfAvailable(true)");
        assertFalse(logged("MaxAd", "APPOPEN showAd"));
        Start.output("com.ixtafen.ads.Ads.showSplashIfAvailable(true)");
        assertTrue(logged("MaxAd", "APPOPEN showAd splash_unit"));
    }

    @Test
    public void installReferrerGoesToAdjustOnce() {
        new InstallReferrerStarter(activity).invoke();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 50 times at 20 ms, about one second, for the flag that marks the referrer as
        // checked, since idling the looper alone may not have set it yet.
        for (int i = 0; i < 50 && !activity.getSharedPreferences(".ads", 0).getBoolean("checkedInstallReferrer", false); i++) {
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        assertTrue(logged("Adjust", "sendReferrer utm_source=google-play&utm_medium=organic"));
        assertTrue(activity.getSharedPreferences(".ads", 0).getBoolean("checkedInstallReferrer", false));
    }

    /**
     * Reads the named private field of Ads.INSTANCE and, when set is true, replaces it with value.
     * Returns the old value so the caller can restore it.
     */
    private static Object field(String name, Object value, boolean set) throws Exception {
        Field f = Ads.class.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(Ads.INSTANCE);
        if (set) f.set(Ads.INSTANCE, value);
        return old;
    }

    @Test
    public void noVideoUnitOrAFailedDisplayEndsInFailAndAnyLoadedInstanceCounts() throws Exception {
        List<AdResult> results = new ArrayList<>();
        // Saves both video instances so the finally block can put them back.
        Object video = field("rewardedAd", null, false), video2 = field("rewardedAd2", null, false);
        try {
            field("rewardedAd", null, true);
            field("rewardedAd2", null, true);
            field("isHighValueInterstitialReplaceVideo", true, true);
            // With no video instance and the interstitial replacement flag set, hasAd is false and
            // the showAd call adds the first FAIL.
            assertFalse(Ads.INSTANCE.hasAd(AdType.VIDEO));
            Ads.INSTANCE.showAd(AdType.VIDEO, r -> { results.add(r); return Unit.INSTANCE; });
            field("isHighValueInterstitialReplaceVideo", false, true);
            // the first instance still loading, the second one loaded
            field("rewardedAd", new RewardedAd(activity, "video_nofill", new AdListener() { }, Collections.emptyList()), true);
            field("rewardedAd2", video, true);
            // hasAd counts any loaded instance. The second slot holds the loaded original, so the
            // answer is true even though the first instance is not loaded.
            assertTrue(Ads.INSTANCE.hasAd(AdType.VIDEO));
        } finally {
            field("rewardedAd", video, true);
            field("rewardedAd2", video2, true);
            field("isHighValueInterstitialReplaceVideo", false, true);
        }
        InterstitialAd interstitial = new InterstitialAd(activity, "inter_showfail", new AdListener() { }, Collections.emptyList());
        RewardedAd rewarded = new RewardedAd(activity, "video_showfail", new AdListener() { }, Collections.emptyList());
        interstitial.loadAd();
        rewarded.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.show(r -> { results.add(r); return Unit.INSTANCE; });
        rewarded.show(r -> { results.add(r); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        // Three FAILs: the missing video, then the interstitial and rewarded ads of the showfail
        // units, each loaded and shown after idling the looper.
        assertEquals(List.of(AdResult.FAIL, AdResult.FAIL, AdResult.FAIL), results);
    }

    @Test
    public void aSplashThatFindsNoFillWaitsBeforeAskingAgain() {
        new MaxSplashAd(activity, "splash_nofill", new AdListener() { });
        // Runs at most five main-looper tasks, stopping early when the looper is idle. The check
        // then expects the splash to have asked for a load only once in that time.
        for (int i = 0; i < 5 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, ShadowLog.getLogsForTag("MaxAd").stream().filter(l -> l.msg.contains("loadAd splash_nofill")).count());
    }

    @Test
    public void theNetworkCountsAsUpWhileAnyNetworkIsAvailable() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = ShadowNetwork.newInstance(101), mobile = ShadowNetwork.newInstance(102);
        // Each callback registered with the connectivity manager is told of two networks and then
        // the loss of one.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
            callback.onAvailable(mobile);
            callback.onLost(wifi);
        }
        // Still up, because the mobile network remains available after wifi is lost.
        assertTrue(UtilsKt.isNetworkConnected());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(mobile);
        }
        assertFalse(UtilsKt.isNetworkConnected());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(mobile);
        }
        assertTrue(UtilsKt.isNetworkConnected());
    }
}
