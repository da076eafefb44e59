/*
 * Bridges the Play Billing helper to a message-based caller. Each public request carries an
 * identifier, and its result is delivered later through the abstract sendMessage as a JSON payload
 * or a string. Product ids come from three comma-separated string resources. The helper is
 * connected and listened to only when one-time or subscription ids exist. Only one identifier is
 * kept per kind of request, so a second request of the same kind made before the callback arrives
 * replaces the first, and only the latest caller gets a reply.
 */
package com.ixtafen.sdkx.extension

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONArray
import org.json.JSONObject

abstract class GoogleBilling(
    private var activity: Activity
) : GoogleBillingHelper.BillingEventListener {
    /**
     * Keyed by product id. Only onProductDetailsUpdated fills it, and it is never cleared.
     */
    private val productDetailsCache = ConcurrentHashMap<String, ProductDetails>()
    /**
     * Only onPurchaseAcknowledged adds to this set. Consumed purchases do not.
     */
    private val validPurchasedProducts = CopyOnWriteArraySet<String>()

    /**
     * Each pending identifier waits for the next matching callback. While it is null, that
     * callback sends nothing.
     */
    private var pendingProductDetailsId: String? = null
    private var pendingPurchaseId: String? = null
    private var pendingRestoreId: String? = null
    /**
     * Set by the first onRestoreFinished, whether it succeeded or not. Until then,
     * queryPurchasedProducts parks its identifier instead of answering.
     */
    private var restoreFinished = false
    /**
     * Counts one-time and subscription ids but not consumables, and the details cache counts as
     * complete once it holds this many entries. For example, 2 one-time ids and 1 subscription id
     * need 3 cached details.
     */
    private var totalProductCount = 0
    private var googleBillingHelper: GoogleBillingHelper

    init {
        val productIds = arrayOf("sdkX_ext_consume_ids", "sdkX_ext_onetime_ids", "sdkX_ext_sub_ids")
        // Indexes 0, 1 and 2 follow the order of productIds: consumable, one-time, then
        // subscription. A missing resource gives an empty set.
        val (consumables, oneTime, subscriptions) = Array(3) {
            val resId = activity.resources.getIdentifier(productIds[it], "string", activity.packageName)
            if (resId != 0) {
                activity.resources.getString(resId).split(",").map { id -> id.trim() }.toSet()
            } else {
                setOf<String>()
            }
        }

        totalProductCount = oneTime.size + subscriptions.size

        googleBillingHelper = GoogleBillingHelper(
            activity,
            consumables,
            oneTime,
            subscriptions
        )

        // With no one-time or subscription ids, nothing is registered and no connection is
        // started, so this object receives no helper callbacks.
        if (totalProductCount > 0) {
            googleBillingHelper.addListener(this)
            // This second listener receives the same events. Its flag follows whether the
            // track_billing extension is enabled.
            googleBillingHelper.addListener(YFEventBillingListener(Extensions.hasExt(Extensions.EXT_TRACK_BILLING)))
            googleBillingHelper.startConnection()
        }
    }


    fun purchase(productId: String, identifier: String) {
        // Readiness is not checked first, so the helper's result code decides the outcome. On OK,
        // the reply waits for a consumed, acknowledged or failed callback.
        val result = googleBillingHelper.launchPurchase(activity, productId)
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            pendingPurchaseId = identifier
        } else {
            sendMessage(identifier, JSONObject().apply {
                put("success", false)
                put("errorCode", result.responseCode)
                put("errorMessage", result.debugMessage)
            })
        }
    }

    fun restorePurchases(identifier: String) {
        if(!checkReady(identifier)) {
            return
        }
        // The reply is sent from onRestoreFinished.
        pendingRestoreId = identifier
        googleBillingHelper.restorePurchases()
    }

    fun queryProductDetails(identifier: String) {
        if(!checkReady(identifier)) {
            return
        }
        // Answers straight from the cache when it already covers every non-consumable id.
        // Otherwise it refreshes, and onProductDetailsUpdated sends the reply.
        if (productDetailsCache.size >= totalProductCount) {
            sendMessage(identifier, productDetailsJSON())
        } else {
            pendingProductDetailsId = identifier
            googleBillingHelper.refreshProductDetails()
        }
    }

    fun queryPurchasedProducts(identifier: String) {
        if(!checkReady(identifier)) {
            return
        }
        // Before the first restore finishes, the identifier joins the restore wait and
        // onRestoreFinished answers it. That reply has the same shape, except that an empty result
        // array is left out.
        if (restoreFinished) {
            sendMessage(identifier, JSONObject().apply {
                put("success", true)
                put("result", JSONArray().apply {
                    for (productId in validPurchasedProducts) {
                        put(productId)
                    }
                })
            })
        } else {
            pendingRestoreId = identifier
        }
    }

    private fun checkReady(identifier: String): Boolean {
        val ready = googleBillingHelper.isReady()
        if(!ready) {
            sendMessage(identifier, JSONObject().apply {
                put("success", false)
                // The value -1 marks a client that is not ready, in the same errorCode field that
                // otherwise carries billing response codes.
                put("errorCode", -1)
                put("errorMessage", "Billing not ready")
            })
        }
        return ready
    }

    fun isPurchased(productId: String, identifier: String) {
        // Replies with the callback value's toString rather than a JSON object.
        googleBillingHelper.isPurchased(productId) { purchased ->
            sendMessage(identifier, purchased.toString())
        }
    }

    fun consumeOwnedPurchaseForTest(productId: String, identifier: String) {
        googleBillingHelper.consumeOwnedPurchaseForTest(productId) { consumed ->
            sendMessage(identifier, consumed.toString())
        }
    }


    private fun productDetailsJSON(): JSONArray {
        val array = JSONArray()
        // The product type decides where the price is read from. If no offer is found, the item
        // carries only productId.
        for ((_, details) in productDetailsCache) {
            val item = JSONObject()
            item.put("productId", details.productId)
            if (details.productType == BillingClient.ProductType.SUBS) {
                // Uses the last pricing phase of the first subscription offer, so an earlier intro
                // phase is skipped. For example, phases [free trial, 4.99 per month] report 4.99,
                // with priceAmount 4990000 in micros.
                details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.let { price ->
                    item.put("price", price.formattedPrice)
                    item.put("priceAmount", price.priceAmountMicros)
                    item.put("priceCurrency", price.priceCurrencyCode)
                    item.put("title", details.title)
                }
            } else {
                details.oneTimePurchaseOfferDetails?.let { price ->
                    item.put("price", price.formattedPrice)
                    item.put("priceAmount", price.priceAmountMicros)
                    item.put("priceCurrency", price.priceCurrencyCode)
                    item.put("title", details.title)
                }
            }
            array.put(item)
        }
        return array
    }

    abstract fun sendMessage(identifier: String, payload: Any)

    override fun onProductDetailsUpdated(details: Map<String, ProductDetails>) {
        productDetailsCache.putAll(details)
        // Replies only once the cache reaches the expected count, and partial updates just
        // accumulate. The pending id is cleared even when no caller was waiting.
        if (productDetailsCache.size >= totalProductCount) {
            pendingProductDetailsId?.let { identifier ->
                sendMessage(identifier, productDetailsJSON())
            }
            pendingProductDetailsId = null
        }
    }

    override fun onPurchaseConsumed(purchase: Purchase) {
        pendingPurchaseId?.let { identifier ->
            sendMessage(identifier, JSONObject().apply {
                put("success", true)
                put("purchase", purchase2JSON(purchase))
            })
            pendingPurchaseId = null
        }
    }

    override fun onPurchaseAcknowledged(purchase: Purchase) {
        // Records only the first product listed on the purchase.
        validPurchasedProducts.add(purchase.products.first())
        pendingPurchaseId?.let { identifier ->
            sendMessage(identifier, JSONObject().apply {
                put("success", true)
                put("purchase", purchase2JSON(purchase))
            })
            pendingPurchaseId = null
        }
    }

    private fun purchase2JSON(purchase: Purchase): JSONObject {
        return JSONObject().apply {
            put("orderId", purchase.orderId)
            put("purchaseToken", purchase.purchaseToken)
        }
    }

    override fun onPurchaseFailed(productId: String?, result: BillingResult) {
        pendingPurchaseId?.let { identifier ->
            sendMessage(identifier, JSONObject().apply {
                put("success", false)
                put("errorCode", result.responseCode)
                put("errorMessage", result.debugMessage)
            })
            pendingPurchaseId = null
        }
    }

    /**
     * The result array is omitted when the restore failed or when nothing has been acknowledged.
     */
    override fun onRestoreFinished(success: Boolean, purchaseCount: Int) {
        pendingRestoreId?.let { identifier ->
            sendMessage(identifier, JSONObject().apply {
                put("success", success)
                if (success && !validPurchasedProducts.isEmpty()) {
                    put("result", JSONArray().apply {
                        for (productId in validPurchasedProducts) {
                            put(productId)
                        }
                    })
                }
            })
            pendingRestoreId = null
        }
        // Set whether or not the restore succeeded, so later queryPurchasedProducts calls answer
        // directly from validPurchasedProducts.
        restoreFinished = true
    }

}
