package com.ixtafen.lib.event.helper;

import com.ixtafen.sdkx.EventEndPoint;
import com.ixtafen.sdkx.SdkxKt;

/**
 * Events sent through SdkX where the app has it.
 */
public class SdkXHelper {

    public static void eventAdjust(String eventKey) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, eventKey, null);
    }
}
