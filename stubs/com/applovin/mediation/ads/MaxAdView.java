/*
 * Stand-in for AppLovin MAX's banner and MREC view: an empty view that loads its ad unit after a
 * post like the fullscreen stand-in (an id containing "nofill" fails) and, once loaded and
 * visible, reports the impression and its revenue. It shows no ad.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }

    public String getAdUnitId() { return adUnitId; }

    public void loadAd() {
        Log.i("MaxAd", format + " loadAd " + adUnitId);
        mainHandler.post(() -> {
            if (adUnitId.contains("nofill")) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                return;
            }
            loaded = new MaxAd(adUnitId, format, MaxFullscreenAdStandIn.revenue());
            if (listener != null) listener.onAdLoaded(loaded);
            if (getVisibility() == VISIBLE) impression();
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && loaded != null) impression();
    }

    private void impression() {
        Log.i("MaxAd", format + " shown " + adUnitId);
        if (listener != null) listener.onAdDisplayed(loaded);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(loaded);
    }

    /**
     * startAutoRefresh and stopAutoRefresh do nothing in this stub, unlike MAX, where a banner
     * view reloads its ad on its own until auto-refresh is stopped.
     */
    public void startAutoRefresh() { }

    public void stopAutoRefresh() { }

    public void destroy() { loaded = null; }
}
