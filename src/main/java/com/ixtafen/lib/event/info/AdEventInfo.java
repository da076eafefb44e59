/*
 * Holds the parameters of one ad event and turns them into an Android Bundle. Builder fills a
 * single AdEventInfo, and toBundle writes only fields that carry a value: non-empty strings,
 * revenue above zero, and adContent whenever it is non-null. Because build returns that same
 * instance, setter calls made after build still change the object already handed out.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

import com.ixtafen.lib.core.IxtafenCore;

public class AdEventInfo {

    public final String eventName;
    String adId;
    String adType;
    String adProvider;
    /**
     * Filled from IxtafenCore when the object is created. Setting it to null or "" removes
     * ad_mediation from the bundle.
     */
    String adMediation = IxtafenCore.getAdSdk();
    String adUnit;
    String flags;
    double revenue;
    String adContent = null;

    public AdEventInfo(String eventName) {
        this.eventName = eventName;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (adId != null && !adId.isEmpty()) {
            bundle.putString("ad_id", adId);
        }
        if (adType != null && !adType.isEmpty()) {
            bundle.putString("ad_type", adType);
        }
        if (adProvider != null && !adProvider.isEmpty()) {
            bundle.putString("ad_provider", adProvider);
        }
        if (adUnit != null && !adUnit.isEmpty()) {
            bundle.putString("ad_unit", adUnit);
        }
        if (flags != null && !flags.isEmpty()) {
            bundle.putString("flags", flags);
        }
        if (adMediation != null && !adMediation.isEmpty()) {
            bundle.putString("ad_mediation", adMediation);
        }
        // Zero is the unset value, so a revenue of exactly 0 is never sent.
        if (revenue > 0) {
            bundle.putDouble("revenue", revenue);
        }
        // Unlike the other strings, an empty adContent is still added.
        if (adContent != null) {
            bundle.putString("ad_content", adContent);
        }
        return bundle;
    }

    public static class Builder {
        /**
         * The one instance that every setter writes to and build returns.
         */
        private final AdEventInfo adEventInfo;

        public Builder(String eventName) {
            adEventInfo = new AdEventInfo(eventName);
        }

        public AdEventInfo build() {
            return adEventInfo;
        }

        public Builder setAdId(String adId) {
            adEventInfo.adId = adId;
            return this;
        }

        public Builder setAdType(String adType) {
            adEventInfo.adType = adType;
            return this;
        }

        public Builder setAdProvider(String adProvider) {
            adEventInfo.adProvider = adProvider;
            return this;
        }

        public Builder setAdMediation(String adMediation) {
            adEventInfo.adMediation = adMediation;
            return this;
        }

        public Builder setAdUnit(String adUnit) {
            adEventInfo.adUnit = adUnit;
            return this;
        }

        /**
         * Null is ignored, so once set, the flags can be replaced but not cleared.
         */
        public Builder setFlags(String flags) {
            if (flags != null) {
                adEventInfo.flags = flags;
            }
            return this;
        }

        /**
         * Overwrites any earlier flags with "has_ad" or "no_ad".
         */
        public Builder setHasAd(boolean hasAd) {
            if (hasAd) {
                setFlags("has_ad");
            } else {
                setFlags("no_ad");
            }
            return this;
        }

        public Builder setRevenue(double revenue) {
            // Values of zero or below keep the earlier revenue, so setRevenue(0.02) followed by
            // setRevenue(-1) leaves 0.02.
            if (revenue > 0) {
                adEventInfo.revenue = revenue;
            }
            return this;
        }

        public Builder setAdContent(String adContent) {
            adEventInfo.adContent = adContent;
            return this;
        }
    }


}
