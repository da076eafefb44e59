package com.ixtafen.event

import android.content.Context
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.ixtafen.lib.core.tools.IxtafenSdkTools

/**
 * The event platforms the Ew libraries report to; YIFAN is the YF (EasPro) data agent.
 */
object EwEventSDK {

    /** One platform: where its events go. */
    class Platform internal constructor(private val available: () -> Boolean, private val send: (String, Map<String, Any>) -> Unit) {
        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            if (available()) send(event, params)
        }
    }

    private val YIFAN = Platform({ IxtafenSdkTools.containsClass("com.fineboost.sdk.dataacqu.YFDataAgent") }) { event, params ->
        YFDataAgent.trackEvents(event, params)
    }

    @JvmStatic
    fun getYIFAN(): Platform = YIFAN
}
