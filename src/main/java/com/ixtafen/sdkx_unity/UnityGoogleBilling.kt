/*
 * Exposes Google Play billing operations as static methods callable from Java or Unity. Each call
 * passes its identifier to one shared GoogleBilling instance, whose outgoing messages are wrapped
 * in a CallbackPayload and sent back.
 */
package com.ixtafen.sdkx_unity

import android.app.Activity

import com.ixtafen.sdkx.extension.GoogleBilling
import com.ixtafen.sdkx_unity.model.CallbackPayload

import org.json.JSONException

object UnityGoogleBilling {
   private lateinit var googleBilling: GoogleBilling

   /**
    * Must run before any other method, because until then the lateinit field is unset and every
    * call throws UninitializedPropertyAccessException; calling it again replaces the instance.
    */
   internal fun init(activity: Activity){
        googleBilling = object: GoogleBilling(activity){
            override fun sendMessage(identifier: String, payload: Any) {
                CallbackPayload(identifier, payload.toString()).sendMessage()
            }
        }
   }

    @Throws(JSONException::class)
    @JvmStatic
    fun purchase(productId: String, identifier: String){
        googleBilling.purchase(productId, identifier)
    }

    @Throws(JSONException::class)
    @JvmStatic
    fun restorePurchases(identifier: String){
        googleBilling.restorePurchases(identifier)
    }

    @Throws(JSONException::class)
    @JvmStatic
    fun queryProductDetails(identifier: String){
        googleBilling.queryProductDetails(identifier)
    }

    @Throws(JSONException::class)
    @JvmStatic
    fun queryPurchasedProducts(identifier: String){
        googleBilling.queryPurchasedProducts(identifier)
    }
}
