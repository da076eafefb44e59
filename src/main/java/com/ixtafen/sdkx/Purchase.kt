/*
 * Immutable store purchase record that fromJson builds from a JSON string.
 */
package com.ixtafen.sdkx

import org.json.JSONException
import org.json.JSONObject

data class Purchase(
        val skuId: String,
        val type: Type,
        val price: String,
        val priceMicros: Long,
        val currencyCode: String,
        val orderId: String,
        val purchaseToken: String,
        val purchaseTime: Long) {

        enum class Type {
                INAPP, SUBS
        }

        companion object {
                @Throws(JSONException::class)
                fun fromJson(jsonString: String): Purchase {
                        val json = JSONObject(jsonString)
                        // A malformed string, or a missing key or unconvertible value, throws
                        // JSONException; the type is upper-cased before valueOf, so "inapp" works,
                        // but any other name throws IllegalArgumentException instead.
                        return Purchase(
                                json.getString("skuId"),
                                Type.valueOf(json.getString("type").uppercase()),
                                json.getString("price"),
                                json.getLong("priceMicros"),
                                json.getString("currencyCode"),
                                json.getString("orderId"),
                                json.getString("purchaseToken"),
                                json.getLong("purchaseTime")
                        )
                }
        }
}
