/*
 * Holds the parameters of one payment event. Builder fills a single instance, and toBundle copies
 * only non-empty strings and a price above zero into an Android Bundle. build returns that same
 * instance, so later setter calls still change it.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

public class PayEventInfo {
    public final String eventName;
    String itemId;
    String itemType;
    String orderId;
    String currency;
    float price;

    public PayEventInfo(String eventName) {
        this.eventName = eventName;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (orderId != null && !orderId.isEmpty()) {
            bundle.putString("order_id", orderId);
        }
        if (currency != null && !currency.isEmpty()) {
            bundle.putString("currency", currency);
        }
        // Sent only when positive. The setter does not filter, so setPrice(-1) is stored but left
        // out here.
        if (price > 0) {
            bundle.putFloat("price", price);
        }
        if (itemId != null && !itemId.isEmpty()) {
            bundle.putString("item_id", itemId);
        }
        if (itemType != null && !itemType.isEmpty()) {
            bundle.putString("item_type", itemType);
        }
        return bundle;
    }

    public static class Builder {
        private final PayEventInfo payEventInfo;

        public Builder(String eventName) {
            payEventInfo = new PayEventInfo(eventName);
        }

        public PayEventInfo build() {
            return payEventInfo;
        }

        public Builder setItemId(String itemId) {
            payEventInfo.itemId = itemId;
            return this;
        }

        public Builder setItemType(String itemType) {
            payEventInfo.itemType = itemType;
            return this;
        }

        public Builder setOrderId(String orderId) {
            payEventInfo.orderId = orderId;
            return this;
        }

        public Builder setCurrency(String currency) {
            payEventInfo.currency = currency;
            return this;
        }

        public Builder setPrice(float price) {
            payEventInfo.price = price;
            return this;
        }
    }
}
