/*
 * Resolves config values from a force setting, then the remote platform, then the caller's
 * default, and reports each value to listeners, the log and the debugger. Updates from the
 * platform pass through the force layer first, then the platform.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.ValueSource.*
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.pool.StateValue

internal class DataManagerDefault(@DataManager.RemoteSource source: Int) : DataManager(source) {

    override fun get(key: String, defVal: String): RemoteValue {
        // A platform value that is blank is skipped, so an empty remote string falls back to the
        // default with source STATIC.
        return (getForceConfig(key) ?: platform[key]?.takeIf { it.asString().isNotBlank() }
        ?: RemoteValueImp(STATIC, defVal)).apply {
            // resetAble is true only while the init listeners run, and any reset in that window is
            // tagged FORCE_APP.
            resetAble = true
            resetValueSource = FORCE_APP
            EwConfigSDK.onParamChangeListener?.onParamInit(key, this)
            EwConfigSDK.onParamsListener?.onParamsInit(key, this)
            resetAble = false
            // The log label is chosen from the value's final source, which listeners may have
            // changed.
            ConfigLog.i?.info("$key=${asString()}", when(source) {
                STATIC -> "来源(Def):默认值"
                STATIC_FOR_USE -> "来源(Def):默认使用值"
                LOCAL_CONFIG -> "来源(Def):本地配置"
                LOCAL_SAVED -> "来源(Def):本地记录"
                REMOTE -> "来源(Def):服务器(${platform.name})"
                CONDITION -> "来源(Def):服务器条件匹配(${platform.name})"
                FORCE_ADB -> "来源(Def):adb命令设置"
                FORCE_APP -> "来源(Def):应用限制"
                FORCE_REMOTE -> "来源(Def):服务器限制(${platform.name})"
                FORCE_DEBUG -> "来源(Def):控制台限制"
            })
            platform.afterGetValue(key, this, true)
            Debugger.addParamValueToDebugger(key, this)
        }
    }

    override fun updateValueHandler(stateValue: StateValue<String, Any>, firstLoad: Boolean) {
        // The force config sees the update before the platform does, so force rules are current
        // when the platform handles the value.
        updateForceConfig(stateValue)
        platform.update(stateValue)
        ConfigLog.i?.info("获取在线参数", "[${stateValue.key}:${stateValue.asString()}]", stateValue.sourceLevel, platform.name)
        platform.afterUpdate(stateValue, firstLoad)
        Debugger.addParamValueToDebugger(stateValue)
    }
}
