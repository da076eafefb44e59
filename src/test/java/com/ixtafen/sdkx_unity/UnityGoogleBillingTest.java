/*
 * Drives UnityGoogleBilling through Start.output scripts and checks the callbacks sent to Unity,
 * first with StoreSwitch unpaid and then paid. Each call carries an identifier such as q1 or p1
 * that comes back in its callback, so each assertion matches one call. The payload is a JSON
 * string nested in the outer JSON, which is why its quotes appear escaped.
 */
package com.ixtafen.sdkx_unity;

import static org.junit.Assert.assertTrue;
import static com.ixtafen.ads.SdkXTest.logged;

import com.android.billingclient.api.StoreSwitch;
import com.ixtafen.ads.SdkXTest;
import com.ixtafen.host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityGoogleBillingTest {
    private static final String BILLING = "com.ixtafen.sdkx_unity.UnityGoogleBilling.";
    /**
     * The common start of every OnBillingCallback message, up to the identifier value.
     */
    private static final String TO_UNITY = "unity received ~<#UnityGoogleBilling#>~.OnBillingCallback({\"identifier\":\"";

    @Before
    public void launch() {
        Start.launch();
    }

    @After
    public void unpaid() {
        // StoreSwitch.paid is static, so it is reset after each test to keep the paid setting out
        // of later tests.
        StoreSwitch.paid(false);
    }

    @Test
    public void unpaidStoreListsProductsAndEndsEveryPurchaseUnbought() {
        String out = Start.output(SdkXTest.FLOW + BILLING + "queryProductDetails(\"q1\"); " + BILLING + "purchase(\"remove_ads\", \"p1\"); "
                + BILLING + "purchase(\"unknown_item\", \"p2\"); " + BILLING + "restorePurchases(\"r1\"); " + BILLING + "queryPurchasedProducts(\"q2\")");
        // Both products are listed with their prices, vip_monthly first.
        assertTrue(out, out.contains(TO_UNITY + "q1\",\"payload\":\"[{\\\"productId\\\":\\\"vip_monthly\\\",\\\"price\\\":\\\"$4.99\\\""));
        assertTrue(out, out.contains("\\\"productId\\\":\\\"remove_ads\\\",\\\"price\\\":\\\"$0.99\\\""));
        // In the unpaid store both purchases fail: the known product with errorCode 1 and the
        // unknown one with 4.
        assertTrue(out, out.contains(TO_UNITY + "p1\",\"payload\":\"{\\\"success\\\":false,\\\"errorCode\\\":1,"));
        assertTrue(out, out.contains(TO_UNITY + "p2\",\"payload\":\"{\\\"success\\\":false,\\\"errorCode\\\":4,"));
        // Restore still succeeds, and the purchased list is empty.
        assertTrue(out, out.contains(TO_UNITY + "r1\",\"payload\":\"{\\\"success\\\":true}\"})"));
        assertTrue(out, out.contains(TO_UNITY + "q2\",\"payload\":\"{\\\"success\\\":true,\\\"result\\\":[]}\"})"));
        assertTrue(logged("YFDataAgent", "trackEvents pay_cancel"));
    }

    @Test
    public void paidPurchasesAreConsumedOrKeptVerifiedAndListed() {
        StoreSwitch.paid(true);
        String out = Start.output(SdkXTest.FLOW + BILLING + "purchase(\"gems_100\", \"p1\"); " + BILLING + "purchase(\"remove_ads\", \"p2\"); "
                + BILLING + "queryPurchasedProducts(\"q1\")");
        // Both purchases succeed; gems_100 is consumed through its token, while remove_ads is
        // verified and stays in the purchased list.
        assertTrue(out, out.contains(TO_UNITY + "p1\",\"payload\":\"{\\\"success\\\":true"));
        assertTrue(out, out.contains(TO_UNITY + "p2\",\"payload\":\"{\\\"success\\\":true"));
        assertTrue(out, out.contains(TO_UNITY + "q1\",\"payload\":\"{\\\"success\\\":true,\\\"result\\\":[\\\"remove_ads\\\"]"));
        assertTrue(logged("BillingClient", "consume token-gems_100"));
        assertTrue(logged("VerifyHelper", "remove_ads"));
    }
}
