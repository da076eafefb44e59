/*
 * Wraps a Play Billing client that connects, loads product details, launches purchase flows and
 * settles purchases by consuming or acknowledging them, reporting each step to registered
 * listeners on the main thread. startConnection must run first; every successful setup fills a
 * shared details cache for the one-time and subscription ids and restores owned purchases.
 * Purchases from launchPurchase arrive through the client's update listener and, like restored
 * ones, go through processPurchase, which routes by purchase state and the consumable set. A
 * per-token flag in shared preferences limits the completion callback to one call per purchase
 * token.
 */
package com.ixtafen.sdkx.extension

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.ixtafen.sdkx.sdkX
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * consumableIds decides consume versus acknowledge, while oneTimeProductIds and subscriptionIds
 * decide which ids get details queried and with which product type; an id in neither of the last
 * two never reaches the cache, so launchPurchase rejects it.
 */
class GoogleBillingHelper(
    context: Context,
    private val consumableIds: Set<String> = emptySet(),
    private val oneTimeProductIds: Set<String> = emptySet(),
    private val subscriptionIds: Set<String> = emptySet()
) {
    companion object {
        private const val TAG = "GoogleBillingHelper"
        /**
         * With these values scheduleRetry waits 1, 2, 4, 8 and then 16 seconds before giving up;
         * RETRY_MAX_MS caps any larger shift at 16 seconds.
         */
        private const val MAX_RETRY = 5
        private const val RETRY_BASE_MS = 1_000L
        private const val RETRY_MAX_MS = 16_000L
    }

    /**
     * The application context is kept so the helper does not hold on to an Activity passed in as
     * context.
     */
    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Copy-on-write lets billing callbacks iterate listeners while other threads add or remove
     * them.
     */
    private val listeners = CopyOnWriteArrayList<BillingEventListener>()

    /**
     * Holds one boolean per purchase token that has already been reported through
     * onPurchaseCompleted.
     */
    private val trackPrefs: SharedPreferences by lazy {
        appContext.getSharedPreferences("billing_helper_tracked", Context.MODE_PRIVATE)
    }

    /**
     * Keyed by product id and shared by the INAPP and SUBS queries; entries are overwritten by
     * newer results but never removed.
     */
    private val productDetailsCache = ConcurrentHashMap<String, ProductDetails>()

    @Volatile
    private var isConnected = false
    /**
     * Counts scheduled retries; only a successful setup resets it to zero.
     */
    private var retryCount = 0

    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        handlePurchasesUpdated(result, purchases)
    }

    /**
     * Pending one-time purchases are enabled so purchases awaiting payment reach processPurchase
     * in the PENDING state.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(appContext)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .enableAutoServiceReconnection()
        .build()

    /**
     * Every callback is delivered on the main thread through postToMain; methods without a default
     * body must be implemented.
     */
    interface BillingEventListener {
        fun onPurchaseStart(productId: String) {}
        fun onPurchaseCompleted(purchase: Purchase, isFromRestore: Boolean) {}
        fun onPurchaseAcknowledged(purchase: Purchase)
        fun onPurchaseConsumed(purchase: Purchase)
        fun onPurchasePending(purchase: Purchase) {}
        fun onPurchaseFailed(productId: String?, result: BillingResult)
        fun onRestoreFinished(success: Boolean, purchaseCount: Int)
        fun onProductDetailsUpdated(details: Map<String, ProductDetails>)
        fun onDisconnected() {}
        fun onConnected() {}
    }

    /**
     * When the client is already ready, setup is skipped and onConnectionReady runs directly,
     * which reloads details and restores purchases again on each call.
     */
    fun startConnection() {
        if (billingClient.isReady) {
            onConnectionReady()
            return
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing setup successfully")
                    retryCount = 0
                    onConnectionReady()
                } else {
                    Log.w(TAG, "Billing setup failed: ${result.toDebugString()}")
                    // Only a failed setup schedules a retry; a later disconnection just clears
                    // isConnected and notifies listeners.
                    scheduleRetry()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "Billing disconnected")
                isConnected = false
                postToMain {
                    listeners.forEach { it.onDisconnected() }
                }
            }
        })
    }

    /**
     * Runs after every successful setup: marks the connection, tells listeners, then loads details
     * and restores purchases so unfinished purchases get settled.
     */
    private fun onConnectionReady() {
        isConnected = true
        postToMain {
            listeners.forEach { it.onConnected() }
        }
        refreshProductDetails()
        restorePurchases()
    }

    private fun scheduleRetry() {
        if (retryCount >= MAX_RETRY) return
        // Delay doubles with each attempt, e.g. retryCount 2 gives 1000 shl 2 = 4000 ms, and the
        // count is raised before posting so the next failure waits longer.
        val delay = (RETRY_BASE_MS shl retryCount).coerceAtMost(RETRY_MAX_MS)
        retryCount++
        mainHandler.postDelayed({ startConnection() }, delay)
    }

    fun destroy() {
        // Passing null drops pending retries and any listener notifications still queued on the
        // main handler.
        mainHandler.removeCallbacksAndMessages(null)
        if (billingClient.isReady) billingClient.endConnection()
        listeners.clear()
    }

    fun refreshProductDetails() {
        if (oneTimeProductIds.isNotEmpty()) {
            queryProductDetails(oneTimeProductIds, BillingClient.ProductType.INAPP)
        }
        if (subscriptionIds.isNotEmpty()) {
            queryProductDetails(subscriptionIds, BillingClient.ProductType.SUBS)
        }
    }

    /**
     * Returns without querying when the client is not ready; one call covers all ids of a single
     * product type.
     */
    private fun queryProductDetails(productIds: Set<String>, type: String) {
        if (!billingClient.isReady) return

        val productList = productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(type)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(params) { result, queryResult ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                queryResult.productDetailsList.forEach { details ->
                    productDetailsCache[details.productId] = details
                }
                // Listeners get a copy, so later cache writes from another query do not change the
                // map they hold.
                val snapshot = HashMap(productDetailsCache)
                postToMain {
                    listeners.forEach { it.onProductDetailsUpdated(snapshot) }
                }
                Log.i(TAG, "queryProductDetails($type) successfully, products:${snapshot.keys.joinToString()}")
            } else {
                Log.w(TAG, "queryProductDetails($type) failed: ${result.toDebugString()}")
            }
        }
    }

    fun getProductDetails(productId: String): ProductDetails? = productDetailsCache[productId]

    /**
     * A one-time price wins; for a subscription the last pricing phase of the first offer is used,
     * the recurring price that follows any trial or intro phase since phases are listed in time
     * order.
     */
    fun getFormattedPrice(productId: String): String? {
        val details = productDetailsCache[productId] ?: return null

        details.oneTimePurchaseOfferDetails?.formattedPrice?.let { return it }

        details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.let {
            return it.formattedPrice
        }

        return null
    }

    /**
     * Returns the first offer whose first phase is free and runs once (non-recurring, or finite
     * with one cycle), e.g. a first phase of 0 micros lasting P7D yields days 7 with that offer's
     * token; null when details are missing or no offer qualifies.
     */
    fun getFreeTrialInfo(productId: String): FreeTrialInfo? {
        val details = productDetailsCache[productId] ?: return null
        val offers = details.subscriptionOfferDetails ?: return null

        for (offer in offers) {
            val phases = offer.pricingPhases.pricingPhaseList
            val firstPhase = phases.firstOrNull() ?: continue

            if (firstPhase.priceAmountMicros == 0L &&
                (firstPhase.recurrenceMode == ProductDetails.RecurrenceMode.NON_RECURRING ||
                    firstPhase.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING && firstPhase.billingCycleCount == 1)
            ) {
                val period = firstPhase.billingPeriod
                return FreeTrialInfo(
                    period = period,
                    days = parsePeriodDays(period),
                    offerToken = offer.offerToken,
                    basePlanId = offer.basePlanId
                )
            }
        }
        return null
    }

    /**
     * Accepts only a single number and unit: P3D gives 3, P2W gives 14, P1M gives 30, P1Y gives
     * 365, while a compound such as P1W3D does not match and gives 0.
     */
    private fun parsePeriodDays(period: String): Int {
        val match = Regex("P(\\d+)([DWMY])").matchEntire(period) ?: return 0
        val value = match.groupValues[1].toIntOrNull() ?: return 0
        return when (match.groupValues[2]) {
            "D" -> value
            "W" -> value * 7
            "M" -> value * 30
            "Y" -> value * 365
            else -> 0
        }
    }

    /**
     * Needs cached details for productId, so refreshProductDetails must have finished first; the
     * returned result only reports whether the flow launched.
     */
    fun launchPurchase(
        activity: Activity,
        productId: String,
        offerToken: String? = null,
        oldPurchaseToken: String? = null,
        replacementMode: Int = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION
    ): BillingResult {
        if (!billingClient.isReady) {
            // Starts a reconnection so a later call can succeed, but this call fails at once with
            // SERVICE_DISCONNECTED.
            startConnection()
            return errorResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing not ready")
        }

        val details = productDetailsCache[productId]
            ?: return errorResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "ProductDetails not loaded: $productId")

        val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)

        // 订阅必须指定 offerToken；一次性商品不需要
        if (details.productType == BillingClient.ProductType.SUBS) {
            // Without an explicit offerToken the first subscription offer is used.
            val token = offerToken ?: details.subscriptionOfferDetails?.firstOrNull()?.offerToken
            if (token != null) {
                productParamsBuilder.setOfferToken(token)
            }
        }

        val flowParamsBuilder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParamsBuilder.build()))

        // 订阅升级/降级
        if (oldPurchaseToken != null) {
            // An old purchase token turns the flow into a subscription replacement using
            // replacementMode.
            flowParamsBuilder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchaseToken)
                    .setSubscriptionReplacementMode(replacementMode)
                    .build()
            )
        }

        val accountId = sdkX.uniqueId
        // The account id is attached only when it is non-empty.
        if (accountId.isNotEmpty()) {
            flowParamsBuilder.setObfuscatedAccountId(accountId)
        }

        val flowParams = flowParamsBuilder.build()

        // onPurchaseStart fires before the flow is launched, even if launching then fails.
        postToMain { listeners.forEach { it.onPurchaseStart(productId) } }

        return billingClient.launchBillingFlow(activity, flowParams)
    }

    /**
     * Receives the outcome of flows started by launchPurchase; each purchase then goes through
     * processPurchase as a fresh purchase.
     */
    private fun handlePurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.forEach { purchase ->
                    processPurchase(purchase, isFromRestore = false)
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Already owned re-runs restore, so the owned purchase gets consumed or
                // acknowledged and reported.
                restorePurchases()
            }
            else -> {
                // Every other code, cancellation included, reaches listeners as a failure with no
                // product id.
                postToMain { listeners.forEach { it.onPurchaseFailed(null, result) } }
            }
        }
    }

    /**
     * Queries INAPP and SUBS purchases in parallel and reports onRestoreFinished once, after both
     * answers, with the combined count and success only if neither query failed.
     */
    fun restorePurchases() {
        if (!billingClient.isReady) {
            postToMain { listeners.forEach { it.onRestoreFinished(false, 0) } }
            return
        }

        val types = listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)
        var completed = 0
        var totalCount = 0
        var anyError = false

        types.forEach { type ->
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build()

            billingClient.queryPurchasesAsync(params) { result, purchases ->
                synchronized(this) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchases.forEach { purchase ->
                            processPurchase(purchase, isFromRestore = true)
                        }
                        totalCount += purchases.size
                    } else {
                        anyError = true
                        Log.w(TAG, "restorePurchases($type) failed: ${result.toDebugString()}")
                    }
                    completed++
                    if (completed == types.size) {
                        val success = !anyError
                        val count = totalCount
                        postToMain {
                            listeners.forEach { it.onRestoreFinished(success, count) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Purchases in other states are ignored; PENDING ones are only reported and are settled on a
     * later update or restore once they become PURCHASED.
     */
    private fun processPurchase(purchase: Purchase, isFromRestore: Boolean) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // 判断是否为消耗型商品：按 productId 精确匹配消耗型集合
                val isConsumable = purchase.products.any { it in consumableIds }
                if (isConsumable) {
                    consumePurchase(purchase, isFromRestore)
                } else {
                    if (!purchase.isAcknowledged) {
                        acknowledgePurchase(purchase, isFromRestore)
                    } else {
                        // An already acknowledged purchase is only reported as acknowledged and
                        // does not trigger onPurchaseCompleted here.
                        postToMain { listeners.forEach { it.onPurchaseAcknowledged(purchase) } }
                    }
                }
            }
            Purchase.PurchaseState.PENDING -> {
                postToMain { listeners.forEach { it.onPurchasePending(purchase) } }
            }
        }
    }

    /**
     * On success listeners hear onPurchaseConsumed, then the completion notice runs through the
     * per-token check; on failure they get the first product id with the result.
     */
    private fun consumePurchase(purchase: Purchase, isFromRestore: Boolean) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient.consumeAsync(consumeParams) { consumeResult, _ ->
            if (consumeResult.responseCode == BillingClient.BillingResponseCode.OK) {
                postToMain { listeners.forEach { it.onPurchaseConsumed(purchase) } }
                notifyPurchaseCompletedOnce(purchase, isFromRestore)
            } else {
                Log.w(TAG, "consume failed: ${consumeResult.toDebugString()}")
                postToMain {
                    listeners.forEach {
                        it.onPurchaseFailed(purchase.products.firstOrNull(), consumeResult)
                    }
                }
            }
        }
    }

    /**
     * Mirrors consumePurchase for non-consumables, acknowledging the purchase token and reporting
     * success or failure the same way.
     */
    private fun acknowledgePurchase(purchase: Purchase, isFromRestore: Boolean) {
        val ackParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient.acknowledgePurchase(ackParams) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                postToMain { listeners.forEach { it.onPurchaseAcknowledged(purchase) } }
                notifyPurchaseCompletedOnce(purchase, isFromRestore)
            } else {
                Log.w(TAG, "acknowledge failed: ${result.toDebugString()}")
                postToMain {
                    listeners.forEach {
                        it.onPurchaseFailed(purchase.products.firstOrNull(), result)
                    }
                }
            }
        }
    }

    /**
     * The token flag survives restarts, so a purchase settled again during a later restore is not
     * reported as completed twice.
     */
    private fun notifyPurchaseCompletedOnce(purchase: Purchase, isFromRestore: Boolean) {
        val trackKey = "tracked_${purchase.purchaseToken}"
        if (trackPrefs.getBoolean(trackKey, false)) return
        // apply updates the in-memory preferences at once and writes to disk in the background.
        trackPrefs.edit().putBoolean(trackKey, true).apply()
        postToMain {
            listeners.forEach { it.onPurchaseCompleted(purchase, isFromRestore) }
        }
    }

    /**
     * Consumes the first purchased INAPP purchase holding productId, bypassing listeners; the
     * callback gets false when not ready, when the query fails, when nothing matches or when
     * consuming fails.
     */
    fun consumeOwnedPurchaseForTest(productId: String, callback: (Boolean) -> Unit) {
        if (!billingClient.isReady) {
            postToMain { callback(false) }
            return
        }

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        billingClient.queryPurchasesAsync(params) { result, purchases ->
            val target = purchases.firstOrNull { purchase ->
                purchase.products.contains(productId) &&
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            }

            if (result.responseCode == BillingClient.BillingResponseCode.OK && target != null) {
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(target.purchaseToken)
                    .build()

                billingClient.consumeAsync(consumeParams) { consumeResult, _ ->
                    val success = consumeResult.responseCode == BillingClient.BillingResponseCode.OK
                    postToMain { callback(success) }
                }
            } else {
                postToMain { callback(false) }
            }
        }
    }

    /**
     * Membership in subscriptionIds picks SUBS, every other id is queried as INAPP; only purchases
     * in PURCHASED state count, so pending ones give false.
     */
    fun isPurchased(productId: String, callback: (Boolean) -> Unit) {
        if (!billingClient.isReady) {
            callback(false)
            return
        }

        val type = if (productId in subscriptionIds) {
            BillingClient.ProductType.SUBS
        } else {
            BillingClient.ProductType.INAPP
        }

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(type)
            .build()

        billingClient.queryPurchasesAsync(params) { result, purchases ->
            val found = result.responseCode == BillingClient.BillingResponseCode.OK &&
                purchases.any {
                    it.products.contains(productId) &&
                        it.purchaseState == Purchase.PurchaseState.PURCHASED
                }
            postToMain { callback(found) }
        }
    }

    fun addListener(listener: BillingEventListener) {
        // addIfAbsent keeps a listener from being registered, and so notified, twice.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: BillingEventListener) {
        listeners.remove(listener)
    }

    fun isReady(): Boolean = billingClient.isReady

    /**
     * Runs the block inline when already on the main thread, otherwise queues it on the main
     * handler.
     */
    private fun postToMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    /**
     * Builds a BillingResult locally so early exits in launchPurchase share the client's result
     * type.
     */
    private fun errorResult(code: Int, message: String): BillingResult =
        BillingResult.newBuilder()
            .setResponseCode(code)
            .setDebugMessage(message)
            .build()

    private fun BillingResult.toDebugString(): String =
        "code=${responseCode}, msg=${debugMessage}"

    /**
     * period keeps the raw billing period text, and days is the approximation from
     * parsePeriodDays, 0 when the text does not parse.
     */
    data class FreeTrialInfo(
        val period: String,
        val days: Int,
        val offerToken: String,
        val basePlanId: String?
    )
}
