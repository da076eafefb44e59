/*
 * Collects analytics events, Adjust events and user properties into an in-app debugger panel, but
 * only when the optional debugger library is present and enabled. The init block builds the root
 * monitoring group, a switch that turns logging on and a dialog where keys to watch can be
 * entered. The track methods first check for watched keys, then stop unless the switch is on, and
 * otherwise lazily create a section per kind and a sub-group per event name under the root group.
 * The add methods register SDK info groups and log toggles in the debugger's shared library and
 * log groups.
 */
package com.ixtafen.event.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.Toast
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.adjust.sdk.Adjust
import com.ixtafen.analytics.event.R
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.DebuggerHelper
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.SimpleInfo
import com.ixtafen.debugger.util.DefaultGroup
import com.ixtafen.debugger.util.LogHelper
import com.ixtafen.event.log.EventLog
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.commonsdk.UMConfigure
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet

object DebuggerEvent {
    /**
     * One group per event name, reused on later calls so repeated events pile up under one counted
     * title.
     */
    private var eventMap = HashMap<String, Group>()
    private var adjustMap = HashMap<String, Group>()
    /**
     * Event names or property keys entered in the watch dialog; as a set, entering the same key
     * twice keeps one entry.
     */
    private var trackMap = HashSet<String>()
    /**
     * Becomes true once any key is added and never goes back to false.
     */
    private var trackEvent = false
    private val format = SimpleDateFormat("HH:mm:ss")
    /**
     * True only when the debugger classes could be loaded; every public method returns at once
     * when false.
     */
    private val support: Boolean
    /**
     * Stays null when the debugger is disabled, so the `value != true` checks in the track methods
     * stop logging in that case.
     */
    private var logEvent: BoolValueInfo? = null
    private var debugGroup: Group? = null
    private var eventGroup: Group? = null
    private var propertyGroup: Group? = null
    private var adjustGroup: Group? = null

    /**
     * Reads a system property by calling the hidden android.os.SystemProperties.get through
     * reflection; any failure is printed and gives null.
     */
    private fun getProperty(key:String):String? {
        try {
            val spClz = Class.forName("android.os.SystemProperties")
            val method: Method? = spClz?.getMethod("get", String::class.java)
            method?.isAccessible=true
            return method?.invoke(null, key)?.toString()
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }


    init {
        // The debugger library is optional; detect whether it is on the classpath
        val support = try {
            // Touching the class object throws if the library is absent, which the catch of
            // Throwable turns into false.
            DebuggerDataManager::class.java
            true
        } catch (e: Throwable) {
            false
        }
        this.support = support

        if (support && DebuggerDataManager.enable) {
            EventLog.proxy = LogHelper("EwAnalyticsLog-Event", "埋点")
            val group = Group("埋点监控")
            DebuggerDataManager.set("app_event", group)
            EventLog.proxy?.debugSwitch?.let {
                group.add(it)
            }

            // The switch starts on only when the debug property reads exactly "true". Its listener
            // shows the adb command that sets that property and copies the command to the
            // clipboard.
            logEvent = BoolValueInfo("监控所有埋点",  "true" == getProperty("debug.gproperty.debugger.track_event"), "event_switch", {
                AlertDialog.Builder(it.context).setMessage("可以通过运行\"adb shell setprop debug.gproperty.debugger.track_event true\"开启默认追踪\n(已复制)").show()
                (it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        "adb shell setprop debug.gproperty.debugger.track_event true"
                    )
                )
            })
                .apply {
                    group.add(this)
                }
            group.add(SimpleInfo("跟踪埋点", dialog = {
                AlertDialog.Builder(it.context).setMessage("点击输入参数，即可在触发时弹出提醒").show()
            }, listener = { context ->
                val editView =
                    LayoutInflater.from(context).inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                AlertDialog.Builder(context)
                    .setTitle("输入需要追踪的参数")
                    .setView(editView)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("追踪") { _, _ ->
                        val key = editView.text.toString().trim()
                        // Blank input is ignored, so it neither adds a key nor turns watching on.
                        if (key.isNotBlank()) {
                            trackMap.add(key)
                            trackEvent = true
                        }
                    }
                    .show()
            }))
            debugGroup = group
        }
    }


    fun addAdjust(){
        if (!support || !DebuggerDataManager.enable) {
            return
        }
        // Each add method puts its info group under DefaultGroup.libGroup and its log toggle both
        // in that group and in DefaultGroup.logGroup. The Adjust toggle's listener only returns
        // the chosen value.
        val group = Group("Adjust--" + Adjust.getSdkVersion())
        group.add(SimpleInfo("adId", Adjust.getAdid(), true))
        DefaultGroup.libGroup?.add(group)
        val logAdjust = BoolValueInfo("Adjust日志", false, "adjustLog"){_,value,_->value}
        group.add(logAdjust)
        DefaultGroup.logGroup?.add(logAdjust)
    }

    fun addUmeng(){
        if (!support || !DebuggerDataManager.enable) {
            return
        }
        val group = Group("友盟")
        group.add(SimpleInfo("appKey", UMConfigure.sAppkey, true))
        DefaultGroup.libGroup?.add(group)
        val logUM = BoolValueInfo("友盟日志", false, "umengLog"){_,value,_-> UMConfigure.setLogEnabled(value);value}
        group.add(logUM)
        DefaultGroup.logGroup?.add(logUM)
    }

    fun addYifanInfo(context: Context){
        if (!support || !DebuggerDataManager.enable) {
            return
        }
        // Returns without adding anything when the manifest metadata is missing or no agent
        // instance is returned for that id.
        val appId = DebuggerHelper.getMeta(context,"EAS_APP_ID") ?: return
        val service = YFDataAgent.sharedInstance(appId) ?: return
        val group = Group("一帆--"+service.getVersion())
        group.add(SimpleInfo("appID", appId, true))
        DefaultGroup.libGroup?.add(group)
        val logYifan = BoolValueInfo("一帆日志", false, "yiFanLog") { _, value, _ ->
            YFDataAgent.setLogSwitch(value)
            value
        }
        group.add(logYifan)
        DefaultGroup.logGroup?.add(logYifan)
    }


    fun trackAdjustEvent(event: String) {
        if (!support) {
            return
        }
        // The watch check runs before the logging gate. Here it only marks the entry; unlike the
        // other track methods, it shows no toast.
        val isTrack = trackEvent && trackMap.contains(event)
        if (logEvent?.value != true) {
            return
        }
        val logGroup = adjustGroup ?: Group("adjust事件监控").apply {
            adjustGroup  = this
            debugGroup?.add(this)
        }
        // The title is set to size()+1 before the new entry is added. For example, the first
        // "login" call creates "login--1", and a second call finds that group with one entry,
        // retitles it "login--2" and then adds the second entry.
        val eventGroup = adjustMap[event]?.apply { setTitle("$event--${size() + 1}") } ?: Group("$event--1").apply {
            logGroup.add(this)
            adjustMap[event] = this
        }
        val time = format.format(Date())
        eventGroup.add(
            SimpleInfo(
                time,
                if (isTrack) {
                    "(追踪)"
                } else {
                    ""
                }
            )
        )
    }

    fun trackEvent(context: Context, event: String, params: Map<String, Any>?) {
        if (!support) {
            return
        }
        val isTrack = if (trackEvent && trackMap.contains(event)) {
            // Posting to the main looper lets the toast appear whatever thread calls trackEvent.
            // It fires even when the logging switch is off.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "触发事件:$event", Toast.LENGTH_LONG).show()
            }
            true
        } else {
            false
        }
        if (logEvent?.value != true) {
            return
        }
        // The section group is created on first use and attached to the root group, so it appears
        // only after the first logged event.
        val logGroup = eventGroup ?: Group("事件监控").apply {
            eventGroup  = this
            debugGroup?.add(this)
        }
        // This local shadows the eventGroup field; from here on the name refers to the per-event
        // sub-group.
        val eventGroup = eventMap[event]?.apply { setTitle("$event--${size() + 1}") } ?: Group("$event--1").apply {
            logGroup.add(this)
            eventMap[event] = this
        }
        val extra = if (isTrack) {
            "(追踪)"
        } else {
            ""
        }
        val time = format.format(Date())
        eventGroup.add(
            SimpleInfo(
                time + extra
            ) {
                // Builds the detail text on click: the time, then one "key:value" line per
                // parameter.
                val value = StringBuilder()
                value.append("时间--").append(time).append("\n\n")
                params?.entries?.forEach { (key, value1) -> value.append(key).append(":").append(value1).append('\n') }

                if (params != null) {
                    value.append("(参数已复制)")
                }

                AlertDialog.Builder(it).setTitle(event + extra).setMessage(value.toString())
                    .show()
            }
        )
    }

    fun trackProperty(context: Context, key: String, value: String) {
        if (!support) {
            return
        }
        // Properties are watched by key, so the same watch list serves both event names and
        // property keys.
        val isTrack = if (trackEvent && trackMap.contains(key)) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "触发属性:$key--$value", Toast.LENGTH_LONG).show()
            }
            true
        } else {
            false
        }
        val time = format.format(Date())
        if (logEvent?.value != true) {
            return
        }
        val logGroup = propertyGroup ?:  Group("属性监控").apply {
            propertyGroup  = this
            debugGroup?.add(this)
        }
        // Properties get no per-key group; each call appends a flat entry to the property section.
        logGroup.add(
            SimpleInfo(
                key + if (isTrack) {
                    "(追踪)"
                } else {
                    ""
                },
                value
            ) {
                AlertDialog.Builder(it)
                    .setTitle(key)
                    .setMessage("时间--$time\n值--$value")
                    .show()
            }
        )
    }
}
