/*
 * Stand-in for Play Billing's BillingClient (the Play Store is not rebuilt here). It connects, gives
 * details for every product id asked (prices in ProductDetails), and answers unpaid: a purchase flow
 * ends as cancelled by the user, so no purchase is ever owned. Only a test may switch it to paid
 * (the field paid, from the tests' own code in this package); then a flow buys the product, which
 * stays owned until consumed. Answers come on the main thread; each call is printed under the tag
 * "BillingClient".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Set by tests alone: purchase flows then buy. */
    static boolean paid;
    /**
     * Static, so owned purchases are shared by every client in the process and outlive
     * endConnection.
     */
    static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final Map<String, String> TYPES = new LinkedHashMap<>();
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * No other call checks this here; the library's calls answer SERVICE_DISCONNECTED when it is
     * false.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds on the next main-thread turn; onBillingServiceDisconnected is never called
     * here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        Log.i("BillingClient", "startConnection");
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Details are made for every id asked, whether or not the store has such a product.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            found.add(new ProductDetails(product.productId, product.productType));
            TYPES.put(product.productId, product.productType);
        }
        Log.i("BillingClient", "queryProductDetails " + found.size() + " products");
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product in the list is read.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String productId = details.getProductId();
        Log.i("BillingClient", "launchBillingFlow " + productId + (paid ? " (paid)" : " (unpaid: cancelled)"));
        if (OWNED.containsKey(productId)) {
            return result(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned");
        }
        main.post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user cancelled"), null);
                return;
            }
            orders++;
            Purchase purchase = new Purchase(productId, "token-" + productId + "-" + orders, "GPA.stand-in-" + orders, System.currentTimeMillis());
            OWNED.put(productId, purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : OWNED.values()) {
            String type = TYPES.get(purchase.getProducts().get(0));
            if (params.productType.equals(type == null ? ProductType.INAPP : type)) list.add(purchase);
        }
        Log.i("BillingClient", "queryPurchases " + params.productType + ": " + list.size());
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = OWNED.values().removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        Log.i("BillingClient", "consume " + params.purchaseToken + (owned ? "" : " (not owned)"));
        main.post(() -> responseListener.onConsumeResponse(
                owned ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase found = null;
        for (Purchase purchase : OWNED.values()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) found = purchase;
        }
        if (found != null) found.acknowledged = true;
        Log.i("BillingClient", "acknowledge " + params.purchaseToken + (found != null ? "" : " (not owned)"));
        boolean ok = found != null;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(
                ok ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned")));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableAutoServiceReconnection() { return this; }

        /**
         * Nothing is checked here; the library's build throws without a listener or without
         * enablePendingPurchases.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }
}
