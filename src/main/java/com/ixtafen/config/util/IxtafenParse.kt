/*
 * Holds remote-config parameters with conditional values and picks one value per key by checking
 * named boolean filters in a session pool. parse reads a filters-type JSON and hands its variables
 * and filters to JsonParser, which fills the pools and associatedParamMap, then rebuilds configMap
 * from parameters. Filters that depend on status keys stay in associatedParamMap, and
 * onStatusChange recomputes them. get returns the first conditional value whose filters all hold,
 * or else the default, and reports any A/B test pair to listener.
 */
package com.ixtafen.config.util

import android.app.Application
import com.ixtafen.config.bean.AssociatedParam
import com.ixtafen.config.bean.IxtafenParam
import com.ixtafen.config.bean.IxtafenParamValue
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import com.ixtafen.status.EwStatusSDK
import com.ixtafen.status.EwTriggerSDK
import com.ixtafen.status.imp.LateInitPersistPool
import com.ixtafen.status.imp.SessionPool
import com.ixtafen.status.imp.StatusPool
import com.ixtafen.status.interf.OnStatusChangeListener
import com.ixtafen.status.util.StatusFlag
import org.json.JSONObject

class IxtafenParse: OnStatusChangeListener {
    private val sessionPool = SessionPool()
    private val persistPool = LateInitPersistPool("ew_config_status_pool")
    private val associatedParamMap = HashMap<String, AssociatedParam>()
    private var configMap = HashMap<String, IxtafenParam>()

    /**
     * Checks the session pool first, then the persistent pool, then the global status values, and
     * returns the first non-null result.
     */
    private fun getValue(key: String): Any? {
        return sessionPool.getValue(key) ?: persistPool.getValue(key) ?: EwStatusSDK.getValue(key)
    }

    private fun parseParams(json: JSONObject): IxtafenParam {
        val variants = json.optJSONArray("conditionalValues")
        val defaultValue = json.opt("defaultValue")?.toString() ?: ""
        val options = if (variants!=null && variants.length()>0) {
            ArrayList<IxtafenParamValue>(variants.length())
        } else ArrayList(0)
        if (variants != null) {
            for (index in 0 until variants.length()) {
                val item = variants.optJSONObject(index) ?: continue
                val filters = item.optJSONArray("filters") ?: continue
                val value = item.opt("value")?.toString() ?: ""
                val filterNames = Array(filters.length()) { i ->
                    filters.optString(i) ?: ""
                }
                // An A/B test pair is kept only when abtest is true and both exp and variant are
                // non-empty; otherwise abTest is null.
                val abtest = if (item.optBoolean("abtest")) {
                    val exp = item.optString("exp")
                    val variant = item.optString("variant")
                    if (exp.isNotEmpty() && variant.isNotEmpty()) {
                        exp to variant
                    } else null
                } else null
                options.add(IxtafenParamValue(value, filterNames, abtest))
            }
        }
        return IxtafenParam(defaultValue, options)
    }

    fun get(key: String): InnerRemoteValue? {
        configMap[key]?.let {
            // The first conditional value whose filters are all true wins
            valueLoop@for (value in it.values) {
                for (s in value.filters) {
                    // A filter that is missing or not exactly true in the session pool rejects
                    // this value. For example, with filters [a, b], a=true and b unset, the loop
                    // moves to the next value.
                    if (sessionPool.getBoolean(s)!=true) {
                        continue@valueLoop
                    }
                }
                // The callback fires each time this value is chosen, before the value is returned.
                value.abTest?.let {
                    listener?.invoke(it.first, it.second)
                }
                return RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, value.value)
            }
            return RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it.defaultValue)
        }
        return null
    }

    var listener: ((exp: String, variant: String) -> Unit)? = null

    fun initialize(application: Application) {
        persistPool.initialize(application)
    }

    override fun onStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?) {
        if (associatedParamMap.isEmpty()) return
        val statusFlag = StatusFlag.getFlag(key)
        val iterator = associatedParamMap.entries.iterator()
        while (iterator.hasNext()) {
            val (name, param) = iterator.next()
            // Only parameters whose stored flag array includes the changed key's flag are
            // evaluated again.
            if (StatusFlag.containFlag(param.array, statusFlag)) {
                // 需要更新
                val hashSet = HashSet<String>()
                // Evaluates the match again and records every key read through the lookup, so the
                // dependency flags match the keys this evaluation actually used.
                sessionPool.set(name, JsonParser.isMatch(param.json) {
                    hashSet.add(it)
                    getValue(it)
                })
                if (hashSet.isNotEmpty()) {
                    param.array = StatusFlag.createArray(hashSet)
                } else {
                    // A result that read no keys cannot change with status, so the entry is
                    // dropped. The listener is unregistered once no entries remain.
                    iterator.remove()
                    if (associatedParamMap.isEmpty()) {
                        EwTriggerSDK.statusListeners.removeListener(this)
                    }
                }
            }
        }
    }

    fun parse(json: JSONObject) {
        if (json.optString("type") != "filters") return
        // Clears the dependencies and unregisters this listener before rebuilding. JsonParser
        // receives the pools, the map and this listener.
        associatedParamMap.clear()
        EwTriggerSDK.statusListeners.removeListener(this)
        json.optJSONObject("variables")?.let {
            JsonParser.parse(it, sessionPool, persistPool, associatedParamMap, this) { key->
                getValue(key)
            }
        }
        json.optJSONObject("filters")?.let {
            JsonParser.parse(it, sessionPool, persistPool, associatedParamMap, this) { key->
                getValue(key)
            }
        }
        json.optJSONObject("parameters")?.let {
            val iterator = it.keys()
            val newMap = HashMap<String, IxtafenParam>()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val param = it.optJSONObject(key) ?: continue
                newMap[key] = parseParams(param)
            }
            // configMap is replaced as a whole. A missing parameters object keeps the previous
            // map, while a present one replaces it entirely.
            configMap = newMap
        }
    }

}
