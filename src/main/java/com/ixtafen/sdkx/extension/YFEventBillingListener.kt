/*
 * Turns Google Play billing callbacks into analytics events and purchase verification. Product
 * details pushed through onProductDetailsUpdated are cached and looked up when a purchase
 * completes, so they must arrive first for verification to be sent. Event reporting depends on the
 * trackEvent flag, while verification through sdkX runs regardless of it. Restored purchases and
 * the acknowledge, consume and restore callbacks produce nothing.
 */
package com.ixtafen.sdkx.extension

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ixtafen.sdkx.sdkX
import com.ixtafen.sdkx.Purchase as SdkxPurchase

class YFEventBillingListener(
    private val trackEvent: Boolean
) : GoogleBillingHelper.BillingEventListener {

    // 缓存当前查询到的所有 SKU 详情
    private var cacheDetails: Map<String, ProductDetails> = emptyMap()

    override fun onProductDetailsUpdated(details: Map<String, ProductDetails>) {
        cacheDetails = details
    }

    /**
     * 支付失败时触发，仅在用户取消时上报
     */
    override fun onPurchaseFailed(productId: String?, result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Reported without a product id; other failure codes report nothing.
            trackPurchase("pay_cancel")
        }
    }

    /**
     * 支付流程开始
     */
    override fun onPurchaseStart(productId: String) {
        trackPurchase("pay_start", productId)
    }

    /**
     * 支付成功，进入核心校验逻辑
     */
    override fun onPurchaseCompleted(purchase: Purchase, isFromRestore: Boolean) {
        // 恢复购买（Restore）时跳过校验与 pay_ok 上报
        if (isFromRestore) return

        verifyPurchase(purchase)
    }

    /**
     * 开启事件追踪时上报支付事件
     */
    private fun trackPurchase(ev: String, sku: String? = null, orderId: String? = null) {
        // With trackEvent false no pay_* events are sent, but verifyPurchase still calls sdkX.
        if (trackEvent) YFEventHelper.trackPurchase(ev, sku, orderId)
    }

    private fun verifyPurchase(purchase: Purchase) {
        // Only the purchase's first product id is used; first() throws on an empty list.
        val productId = purchase.products.first()
        val details = cacheDetails[productId]
        // Without cached details this is false, so the purchase is handled as in-app.
        val isSubs = details?.productType == BillingClient.ProductType.SUBS
        val orderId = purchase.orderId ?: ""

        // 过滤无效订单号
        if (!orderId.startsWith("GPA")) {
            // A null orderId becomes empty and is skipped here as well, so neither pay_ok nor
            // verification happens.
            Extensions.log("skip pay_ok, invalid orderId:$orderId")
            return
        }

        // pay_ok is sent before the price check, so it is reported even when no verification
        // follows.
        trackPurchase("pay_ok", productId, orderId)
        val inAppDetails = details?.oneTimePurchaseOfferDetails
        val subsPricingPhase = if (isSubs) {
            // Only the first pricing phase of the first subscription offer is used.
            details?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
        } else {
            null
        }
        // Example: a subscription whose details have no offers gets pay_ok but no verify call, and
        // so does any purchase whose product is missing from the cache.
        if ((isSubs && subsPricingPhase != null) || inAppDetails != null) {
            sdkX.verifyPurchase(
                SdkxPurchase(
                    skuId = productId,
                    type = if (isSubs) {
                        SdkxPurchase.Type.SUBS
                    } else {
                        SdkxPurchase.Type.INAPP
                    },
                    price = if (isSubs) {
                        subsPricingPhase!!.formattedPrice
                    } else {
                        inAppDetails!!.formattedPrice
                    },
                    priceMicros = if (isSubs) {
                        subsPricingPhase!!.priceAmountMicros
                    } else {
                        inAppDetails!!.priceAmountMicros
                    },
                    currencyCode = if (isSubs) {
                        subsPricingPhase!!.priceCurrencyCode
                    } else {
                        inAppDetails!!.priceCurrencyCode
                    },
                    orderId = orderId,
                    purchaseToken = purchase.purchaseToken,
                    purchaseTime = purchase.purchaseTime
                )
            )
        }
    }

    override fun onPurchasePending(purchase: Purchase) {
        super.onPurchasePending(purchase)
    }

    /**
     * The acknowledge, consume and restore-finished callbacks report nothing.
     */
    override fun onPurchaseAcknowledged(purchase: Purchase) {

    }

    override fun onPurchaseConsumed(purchase: Purchase) {

    }

    override fun onRestoreFinished(success: Boolean, purchaseCount: Int) {

    }

    override fun onConnected() {
        super.onConnected()
    }

    override fun onDisconnected() {
        super.onDisconnected()
    }
}
