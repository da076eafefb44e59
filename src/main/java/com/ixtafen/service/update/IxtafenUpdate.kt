/*
 * Fetches the "start_popup" remote parameter, parses it into a ConfigInfo kept in memory, and
 * opens UpdateActivity with it when the day-based policy allows. init runs the service setup once
 * and then fetches the parameter; checkAndShow uses the cached config or fetches and parses it
 * first. Show state is kept in shared preferences under per-id keys: a base day written on the
 * first show and the last policy step shown, where a negative stored step blocks the popup.
 * cleanAllCache clears both the preferences and the cached config, so the next check fetches
 * again.
 */
package com.ixtafen.service.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.lib.core.tools.SharedPreferencesHelper
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.lib.message.IxtafenMessage
import com.ixtafen.lib.message.Message
import com.ixtafen.service.core.IxtafenServiceConfig
import com.ixtafen.service.core.LogUtil
import com.ixtafen.service.core.TranslateUtil
import com.ixtafen.service.core.YFEventHelper
import com.ixtafen.service.core.info.ValueInfo
import com.ixtafen.service.update.info.ConfigInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object IxtafenUpdate {
    private const val TAG = "IxtafenUpdateDialog"
    private val isInit = AtomicBoolean(false)
    private val shared: SharedPreferencesHelper by lazy {
        IxtafenUpdateShared()
    }

    /**
     * Replaced only when a parse reaches its end without throwing; a failed parse keeps the
     * previous value.
     */
    private var mConfigInfo: ConfigInfo? = null

    /**
     * 初始化配置
     * @param context 上下文对象
     */
    @JvmStatic
    fun init(context: Context) {
        // getAndSet returns the old flag, so only the first caller runs setup, even across
        // threads; later calls still refetch the parameter.
        if (!isInit.getAndSet(true)) {
            val ixtafenAppId = IxtafenCore.getIxtafenAppId()
            val channel = IxtafenCore.getChannel()
            // Missing id or channel is only logged, and setup still continues.
            if (ixtafenAppId.isNullOrEmpty() || channel.isNullOrEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！")
            }
            IxtafenCore.getSdkLocalConfig().pluginConfig.setYFEvent(true)
            IxtafenServiceConfig.init(context)
        }
        IxtafenServiceConfig.getParam("start_popup",object :IxtafenServiceConfig.Callback{
            override fun onCallback(valueInfo: ValueInfo?) {
                valueInfo?.let {
                    valueInfo.string?.let{
                        if (it.isNotEmpty()) {
                            initConfig(it)
                        }
                    }
                }
            }
        })
    }

    /**
     * 初始化"start_popup"
     */
    private fun initConfig(json: String) {
        try {
            // An empty object returns early and leaves any earlier config in place.
            if (json== "{}")
                return
            val configInfo = ConfigInfo()
            val jsonObject = JSONObject(json)
            if (jsonObject.length() == 0)
                return
            val jsonTitle = jsonObject.optJSONObject("title")
            val jsonContent = jsonObject.optJSONObject("content")
            var canHidable = false

            // A remove_button object, even one without a title, makes the popup hidable and so
            // subject to the day policy below.
            jsonObject.optJSONObject("remove_button")?.apply {
                canHidable = true
                val jsonRemoveButton = optJSONObject("title")
                if (jsonRemoveButton != null) {
                    configInfo.removeButton = TranslateUtil.translateToString(jsonRemoveButton)?: ""
                }
            }

            jsonObject.optJSONObject("close_button")?.apply {
                val jsonCloseButton = optJSONObject("title")
                if (jsonCloseButton != null) {
                    configInfo.closeButton = TranslateUtil.translateToString(jsonCloseButton)?: ""
                }
            }

            jsonObject.optJSONObject("redirect_button")?.apply {
                val jsonRedirectButton = optJSONObject("title")
                if (jsonRedirectButton != null) {
                    configInfo.redirectButton = TranslateUtil.translateToString(jsonRedirectButton)?: ""
                }
                // getString throws when url is missing, which sends the whole parse to the catch
                // and leaves mConfigInfo unchanged.
                configInfo.url = getString("url")
            }
            configInfo.hidable = canHidable

            jsonTitle?.apply {
                val title = TranslateUtil.translateToString(this)
                configInfo.title = title?: ""
            }
            jsonContent?.apply {
                val content = TranslateUtil.translateToString(this)
                configInfo.content = content?: ""
            }

            val jsonPolicies = jsonObject.optJSONArray("policies")
            // Policies are day offsets, sorted ascending so that checkPolicyAndShow ends on the
            // largest step reached; without the array, the ConfigInfo default list is kept.
            if (jsonPolicies?.length()?:0 > 0) {
                configInfo.policies.clear()
                for (i in 0 until jsonPolicies!!.length()) {
                    configInfo.policies.add(jsonPolicies.getInt(i))
                }
                if (configInfo.policies.size>1){
                    configInfo.policies.sort()
                }
            }
            // A missing id throws, so no config is stored.
            configInfo.id = jsonObject.getString("id")
            mConfigInfo = configInfo
        } catch (e: Exception) {
            IxtafenLog.logLibError(TAG, "解析Json出错", e)
        }
    }

    /**
     * 检查并展示弹窗
     * @param activity 当前上下文
     */
    @JvmStatic
    fun checkAndShow(activity: Activity) {
        // With no cached config, the parameter is fetched, and the popup is shown only if that
        // parse stored a config.
        mConfigInfo?.let {
            checkPolicyAndShow(activity, it)
        }?:let {
            IxtafenServiceConfig.getParam("start_popup",object :IxtafenServiceConfig.Callback{
                override fun onCallback(valueInfo: ValueInfo?) {
                    valueInfo?.let {
                        valueInfo.string?.let{ js->
                            if (js.isNotEmpty()) {
                                initConfig(js)
                                mConfigInfo?.let {configInfo->
                                    checkPolicyAndShow(activity, configInfo)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * 销毁事件
     */
    @JvmStatic
    fun destroy() {
        // Only sends a message; the cached config and preferences stay as they are.
        IxtafenMessage.sendMessage(Message("IxtafenUpdate", "destroy"))
    }

    /**
     * 初始化念峰数据中心
     */
    @JvmStatic
    fun initYFDataAgent() {
        YFEventHelper.init()
    }

    /**
     * 清除所有缓存
     */
    @JvmStatic
    fun cleanAllCache() {
        IxtafenServiceConfig.cleanCache()
        shared.clean()
        mConfigInfo = null
        LogUtil.i(TAG, "清除缓存成功")
    }

    internal fun getShared(): SharedPreferencesHelper {
        return shared
    }

    /**
     * 检查是否展示弹窗
     * @param activity 当前上下文
     * @param configInfo 弹窗配置
     */
    private fun checkPolicyAndShow(activity: Activity, configInfo: ConfigInfo) {
        // A popup that is not hidable shows on every check, and the last-day key is overwritten
        // with the current app day each time.
        if (!configInfo.hidable) {//不可remove，不classify直接展示
            shared.set("esu_days_last_${configInfo.id}", IxtafenCore.getAppInfo().days)
            show(activity, configInfo)
            return
        }
        val id = configInfo.id

        // 0 means this id has never been recorded; a negative value stops the popup for good.
        val lastShowDay = shared.get("esu_days_last_$id",0)
        if (lastShowDay < 0) {
            IxtafenLog.logLibInfo(TAG, "上次已拒绝该弹窗再次显示:id=$id")
            return
        }

        val firstDay = shared.get("esu_days_base_$id", 0)
        // Example: with policies [1,3,7], base 5 and app day 11, nowDay is 12 and days is 7, so
        // the step becomes 7; a stored step of 3 then shows the popup and stores 7.
        val nowDay = IxtafenCore.getAppInfo().days + 1
        var nowShowDay = lastShowDay
        val days = nowDay - firstDay
        configInfo.policies.forEach {
            if (days >= it) {
                nowShowDay = it
            }
        }
        // A base of 0 forces the first show; after that, the popup returns only when a step higher
        // than the stored one is reached.
        if (firstDay == 0 || nowShowDay > lastShowDay) {
            show(activity, configInfo)
            if (firstDay == 0) {
                shared.set("esu_days_base_$id", nowDay)
            }
            shared.set("esu_days_last_$id", nowShowDay)
            IxtafenLog.logLibInfo(TAG, "显示弹窗id=$id,firstDay=$firstDay,nowShowDay=$nowShowDay,nowDay=$nowDay")
        } else {
            IxtafenLog.logLibInfo(TAG, "上次已显示过该弹窗，还未到下次可以显示的时间:id=$id,firstDay=$firstDay,lastShowDay=$lastShowDay,nowDay=$nowDay")
        }
    }

    private fun show(activity: Activity, configInfo: ConfigInfo) {
        // A finishing or destroyed activity cannot host a new one, so the show is skipped.
        if (activity.isFinishing || activity.isDestroyed) {
            IxtafenLog.logLibInfo(TAG, "activity已被finish，放弃展示弹窗")
            return
        }
        // Posting to the UI thread lets show be called from a callback thread.
        activity.runOnUiThread { startUpdateActivity(activity, configInfo) }
    }

    private fun startUpdateActivity(activity: Activity, configInfo: ConfigInfo) {
        val intent = Intent(activity, UpdateActivity::class.java)
        // The config travels as an intent extra, so ConfigInfo must be Serializable or Parcelable.
        intent.putExtra("config", configInfo)
        activity.startActivity(intent)
    }
}
