/*
 * Stand-in for Play Billing's BillingFlowParams: the product and offer to buy.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> list) { this.productDetailsParamsList = list; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<ProductDetailsParams> list;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { this.list = list; return this; }

        /**
         * Ignored here, so no old subscription is named for replacement.
         */
        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) { return this; }

        public Builder setObfuscatedAccountId(String accountId) { return this; }

        /**
         * An unset or empty list passes here; the library's build throws.
         */
        public BillingFlowParams build() { return new BillingFlowParams(list); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) { this.productDetails = productDetails; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) { this.productDetails = productDetails; return this; }

            /**
             * Ignored here; the library's build throws when a subscription product has no offer
             * token.
             */
            public Builder setOfferToken(String offerToken) { return this; }

            public ProductDetailsParams build() { return new ProductDetailsParams(productDetails); }
        }
    }

    public static final class SubscriptionUpdateParams {
        private SubscriptionUpdateParams() { }

        public static Builder newBuilder() { return new Builder(); }

        public static final class ReplacementMode {
            public static final int WITH_TIME_PRORATION = 1;
            public static final int CHARGE_PRORATED_PRICE = 2;
            public static final int WITHOUT_PRORATION = 3;
            public static final int CHARGE_FULL_PRICE = 5;
            public static final int DEFERRED = 6;
        }

        public static final class Builder {
            public Builder setOldPurchaseToken(String token) { return this; }

            public Builder setSubscriptionReplacementMode(int mode) { return this; }

            public SubscriptionUpdateParams build() { return new SubscriptionUpdateParams(); }
        }
    }
}
