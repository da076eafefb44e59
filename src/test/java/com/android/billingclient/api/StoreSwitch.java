package com.android.billingclient.api;

/** Tests alone switch the billing stand-in to paid. */
public final class StoreSwitch {
    private StoreSwitch() {
    }

    /** Unpaid again also forgets what was bought. */
    public static void paid(boolean paid) {
        BillingClient.paid = paid;
        if (!paid) BillingClient.OWNED.clear();
    }
}
