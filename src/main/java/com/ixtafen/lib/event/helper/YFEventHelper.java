/*
 * Forwards analytics calls to YFDataAgent. init sets the agent's log switch from isDebug, starts
 * the agent on the application and logs the outcome through IxtafenLog. event and the three
 * user-property methods pass their maps straight to the agent. eventShared hands the event to the
 * service.core helper instead.
 */
package com.ixtafen.lib.event.helper;

import android.app.Application;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.Map;

/**
 * IxtafenEvent's YF (EasPro) endpoint: the events of the app's own data agent, user properties,
 * and the events of the shared instance, which go through service.core's YFEventHelper.
 */
public class YFEventHelper {

    public static void init(Application application, boolean isDebug) {
        // Set before init, so the switch is already in place when the agent starts.
        YFDataAgent.setLogSwitch(isDebug);
        YFDataAgent.init(application, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                IxtafenLog.logSdkInfo("【一帆埋点】初始化成功");
            }

            @Override
            public void onInitFailed(String errorMsg) {
                // logSdkError writes even outside debug mode, so a failed start shows in release
                // logs while success does not.
                IxtafenLog.logSdkError("【一帆埋点】初始化失败:" + errorMsg);
            }
        });
    }

    public static void event(String eventName, Map<String, Object> properties) {
        YFDataAgent.trackEvents(eventName, properties);
    }

    public static void eventShared(String eventName, Map<String, Object> properties) {
        // Fully qualified because that helper has the same simple name as this class.
        com.ixtafen.service.core.YFEventHelper.event(eventName, properties);
    }

    public static void setUserProperty(Map<String, Object> properties) {
        YFDataAgent.trackUserSet(properties);
    }

    public static void setUserPropertyOnce(Map<String, Object> properties) {
        YFDataAgent.trackUserSetOnce(properties);
    }

    public static void addUserPropertyValue(Map<String, Object> properties) {
        YFDataAgent.trackUserAdd(properties);
    }
}
