/*
 * Shared body of the MAX full-screen ad stand-ins (the ad service is not rebuilt here). loadAd
 * reports the request and then, on the main thread, a loaded ad; an ad unit id containing "nofill"
 * fails with a no-fill error instead. showAd fails to display an ad not loaded, or one whose unit
 * id contains "showfail"; otherwise it shows nothing real: it reports displayed, revenue
 * (the system property "debug.applovin.revenue", 0.001 USD by default), the reward where there is
 * one, and hidden. Each step is logged under the tag "MaxAd".
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class MaxFullscreenAdStandIn {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdRequestListener requestListener;
    private MaxAd loaded;

    MaxFullscreenAdStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }

    public void setRequestListener(MaxAdRequestListener listener) { requestListener = listener; }

    public boolean isReady() { return loaded != null; }

    public String getAdUnitId() { return adUnitId; }

    public void loadAd() {
        Log.i("MaxAd", format + " loadAd " + adUnitId);
        if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
        mainHandler.post(() -> {
            if (adUnitId.contains("nofill")) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                return;
            }
            loaded = new MaxAd(adUnitId, format, revenue());
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        if (ad == null || adUnitId.contains("showfail")) {
            if (listener != null) listener.onAdDisplayFailed(new MaxAd(adUnitId, format, 0), new MaxError(-24, "Ad not ready"));
            return;
        }
        loaded = null;
        Log.i("MaxAd", format + " showAd " + adUnitId);
        mainHandler.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            }
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() { loaded = null; }

    static double revenue() {
        try {
            return Double.parseDouble(System.getProperty("debug.applovin.revenue", "0.001"));
        } catch (NumberFormatException e) {
            return 0.001;
        }
    }
}
