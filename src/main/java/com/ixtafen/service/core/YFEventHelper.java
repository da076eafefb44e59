/*
 * Sends analytics events through YFDataAgent only when that class is found on the classpath, and
 * otherwise logs an error on each call. The class check runs once, when the helper loads. Every
 * direct use of YFDataAgent sits in the nested adapter, which is reached only after the check
 * passes. event goes through a shared agent instance created on first use, while eventToApp uses
 * the static trackEvents call.
 */
package com.ixtafen.service.core;

import com.ixtafen.lib.core.tools.IxtafenSdkTools;
import com.ixtafen.lib.log.IxtafenLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.Map;

/**
 * 通过EASPro进行埋点
 */
public class YFEventHelper {
    private static final boolean containsEasPro = IxtafenSdkTools.containsClass("com.fineboost.sdk.dataacqu.YFDataAgent");

    /** Creates the data agent instance the events go through, where EASPro is in the app. */
    public static void init() {
        if (containsEasPro) {
            YFDataAgentAdapter.init();
        } else {
            IxtafenLog.e("未接入EASPro，无法进行埋点");
        }
    }

    public static void event(String eventId, Map<String, Object> attributes) {
        if (containsEasPro) {
            YFDataAgentAdapter.event(eventId, attributes);
        } else {
            IxtafenLog.e("未接入EASPro，无法进行埋点");
        }
    }

    public static void eventToApp(String eventId, Map<String, Object> attributes) {
        if (containsEasPro) {
            YFDataAgentAdapter.eventToApp(eventId, attributes);
        } else {
            IxtafenLog.e("未接入EASPro，无法进行埋点");
        }
    }

    private static class YFDataAgentAdapter {
        /**
         * Created on first use by init or event and kept for the life of the process; if
         * sharedInstance returns null it stays null and event sends nothing.
         */
        private static YFDataAgent mYfDataAgent;

        public static void event(String event, Map<String, Object> eventProperties) {
            init();
            if (mYfDataAgent != null) {
                mYfDataAgent.event(event, eventProperties);
                IxtafenLog.logEvent("EasPro-多实例", event, eventProperties);
            }
        }

        public static void eventToApp(String event, Map<String, Object> eventProperties) {
            YFDataAgent.trackEvents(event, eventProperties);
            IxtafenLog.logEvent("EasPro", event, eventProperties);
        }

        private static void init() {
            if (mYfDataAgent == null) {
                mYfDataAgent = YFDataAgent.sharedInstance("YOUR_EASPRO_APP_KEY");
            }
        }
    }

}
