package com.ixtafen.lib.core.manager;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.IxtafenSdkTools;

/**
 * Which SDKs the Ixtafen libraries may report to: the app must hold the SDK and the local config
 * must switch it on.
 */
public final class SdkManager {
    private SdkManager() {
    }

    /** The YF (EasPro) data agent is in the app and its events are on. */
    public static boolean hasYifanEvent() {
        return IxtafenSdkTools.containsClass("com.fineboost.sdk.dataacqu.YFDataAgent")
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().isYFEvent();
    }
}
