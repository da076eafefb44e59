/*
 * Stand-in for Play Billing's ProductDetails. The stand-in store prices each one-time product at
 * USD 0.99 and each subscription at USD 4.99 a month (base plan "monthly").
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    /**
     * The suffix is fixed here; the store's title carries the app's name in parentheses.
     */
    public String getTitle() { return productId + " (stand-in store)"; }

    public String getName() { return productId; }

    /**
     * Empty here; the library returns the description set in the store.
     */
    public String getDescription() { return ""; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(990_000L) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) return null;
        PricingPhase monthly = new PricingPhase(4_990_000L, "P1M", RecurrenceMode.INFINITE_RECURRING);
        return Collections.singletonList(new SubscriptionOfferDetails("monthly", productId + ":monthly", new PricingPhases(Collections.singletonList(monthly))));
    }

    /**
     * Always US dollars here: 990000 micros gives 990000 / 1000000.0 = 0.99, shown as "$0.99"; the
     * library gives the store's localized price string.
     */
    static String format(long micros) {
        return String.format(java.util.Locale.US, "$%.2f", micros / 1_000_000.0);
    }

    public static final class RecurrenceMode {
        public static final int INFINITE_RECURRING = 1;
        public static final int FINITE_RECURRING = 2;
        public static final int NON_RECURRING = 3;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long micros;

        OneTimePurchaseOfferDetails(long micros) { this.micros = micros; }

        public String getFormattedPrice() { return format(micros); }

        public long getPriceAmountMicros() { return micros; }

        /**
         * Always USD here, whatever the user's country.
         */
        public String getPriceCurrencyCode() { return "USD"; }
    }

    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerToken, PricingPhases pricingPhases) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getBasePlanId() { return basePlanId; }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) { this.pricingPhaseList = pricingPhaseList; }

        public List<PricingPhase> getPricingPhaseList() { return pricingPhaseList; }
    }

    public static final class PricingPhase {
        private final long micros;
        private final String billingPeriod;
        private final int recurrenceMode;

        PricingPhase(long micros, String billingPeriod, int recurrenceMode) {
            this.micros = micros;
            this.billingPeriod = billingPeriod;
            this.recurrenceMode = recurrenceMode;
        }

        public String getFormattedPrice() { return format(micros); }

        public long getPriceAmountMicros() { return micros; }

        public String getPriceCurrencyCode() { return "USD"; }

        public String getBillingPeriod() { return billingPeriod; }

        public int getRecurrenceMode() { return recurrenceMode; }

        /** Cycles of a finite phase; the stand-in store's phases are all endless, so 0. */
        public int getBillingCycleCount() { return 0; }
    }
}
