/*
 * Sets up the analytics platforms given to the constructor and forwards lifecycle and logging
 * calls to the Umeng and YiFan SDKs. In init, checkPlatform runs first and enableSdkX is stored
 * before any branch reads enableYiFan, enableUmeng or enableSdkX. YFDataAgent is initialized only
 * when enableSdkX is false; otherwise only its debugger info is added. The companion flags push
 * each value to the matching EwEventSDK platform before storing it, and construction ends by
 * persisting version records from state set by LibVersionInfo.initializeLib.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import android.app.Application

import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.debugger.DebuggerEvent
import com.ixtafen.event.interf.OnEventActionListener
import com.ixtafen.event.log.EventLog
import com.ixtafen.event.notifier.AnalyticsChangeNotifier
import com.ixtafen.event.util.LibVersionInfo
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class AnalyticsManagerImp constructor(
    context: Application,
    analyticsPlatforms: Array<EwEventSDK.EventPlatform>,
    listeners: AnalyticsChangeNotifier<OnEventActionListener>, useSdkx: Boolean
) :
    AnalyticsManager(listeners) {

    @Deprecated("一帆已移除相关调用方法")
    override fun onCreate(activity: Activity) {
        EventLog.info("onCreate", activity.javaClass.simpleName)
    }

    @Deprecated("一帆已移除相关调用方法")
    override fun onDestroy(activity: Activity) {
        EventLog.info("onDestroy", activity.javaClass.simpleName)
    }

    @Deprecated("废弃")
    override fun onPause(activity: Activity) {
        EventLog.i?.info("onPause", activity.javaClass.simpleName)
        // Umeng page tracking is called directly only when enableSdkX is false.
        if (enableUmeng && !enableSdkX) {
            MobclickAgent.onPause(activity)
        }
    }

    override fun onResume(activity: Activity) {
        EventLog.i?.info("onResume", activity.javaClass.simpleName)
        if (enableUmeng && !enableSdkX) {
            MobclickAgent.onResume(activity)
        }
    }

    override fun setLogEnabled(enable: Boolean) {
        if (enableYiFan) {
            YFDataAgent.setLogSwitch(enable)
        }
        // Each SDK's log switch is set independently, so only the enabled platforms follow enable.
        if (enableUmeng) UMConfigure.setLogEnabled(
            enable
        )
    }

    companion object {
        var onlyUmengEvent: Boolean = false
            set(value) {
                // The platform object is updated before the backing field, so both hold the same
                // value after each assignment.
                EwEventSDK.getUMENG().onlyThisPlatform = value
                field = value
            }

        var onlyYiFanEvent: Boolean = false
            set(value) {
                EwEventSDK.getYIFAN().onlyThisPlatform = value
                field = value
            }

        var onlyFirbaseEvent: Boolean = false
            set(value) {
                EwEventSDK.getFIREBASE().onlyThisPlatform = value
                field = value
            }
    }
    init {
        checkPlatform(analyticsPlatforms)
        enableSdkX = useSdkx

        // 一帆
        if (enableYiFan && !enableSdkX) {
            YFDataAgent.init(context, object : AcquInitCallBack {
                override fun onInitFailed(reason: String?) {
                    EventLog.i?.info("YFDataAgent---onInitFailed")
                }

                override fun onInitSuccess() {
                    // Debugger info is added from the SDK's success callback; a failure only logs.
                    DebuggerEvent.addYifanInfo(context)
                    EventLog.i?.info("YFDataAgent---onInitSuccess")
                }
            })
        } else if (enableYiFan) {
            DebuggerEvent.addYifanInfo(context)
        }


        // umeng
        if (enableUmeng) {
            DebuggerEvent.addUmeng()
        }
        // If initializeLib never ran, the code and upgrade-from version are both 0, so this
        // returns without writing.
        LibVersionInfo.applyLibVersionInfo(context)
    }
}
