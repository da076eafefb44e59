/*
 * Stand-in for the yifants purchase verifier (the server is not rebuilt here): it prints each
 * purchase it is asked to verify under the tag "VerifyHelper"; nothing is verified as paid.
 */
package com.yifants.sdk.purchase;

import android.content.Context;
import android.util.Log;

public class VerifyHelper {
    private static final VerifyHelper instance = new VerifyHelper();
    private boolean inited;

    public static VerifyHelper getInstance() { return instance; }

    public void init(Context context) {
        inited = true;
        Log.i("VerifyHelper", "init");
    }

    public void verifyPurchase(String type, String skuId, String price, long priceMicros, String currency,
                               String orderId, String token, long purchaseTime, String developerPayload, Object listener) {
        Log.i("VerifyHelper", "verifyPurchase " + type + " " + skuId + " " + price + " " + currency + " order:" + orderId + " inited:" + inited);
    }
}
