package com.ixtafen.sdkx_unity.model

import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * One billing answer for Unity: the identifier the game's call gave, and the JSON payload. The
 * game's billing receiver matches it to the waiting call by identifier.
 */
data class CallbackPayload(val identifier: String, val payload: String) {

    fun sendMessage() {
        val json = JSONObject().put("identifier", identifier).put("payload", payload)
        UnityPlayer.UnitySendMessage(RECEIVER, METHOD, json.toString())
    }

    companion object {
        const val RECEIVER = "~<#UnityGoogleBilling#>~"
        const val METHOD = "OnBillingCallback"
    }
}
