/*
 * Backs a pool value with one SharedPreferences entry. loadValue reads the entry once per
 * StateValue, marked by state 2, and stages it at level 200. When nothing is stored, it stages the
 * init callback's result at level 150. onValueInvalidated writes the committed value back, or
 * removes the entry when the value is null. The file is the named one, else SpfHelper's default,
 * opened through the Context when given and otherwise through SpfHelper.
 */
package com.ixtafen.pool.handler

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.pool.expand.SpfHelper

class SpfValueHandler : ValueHandler<String, Any> {

    private val context: Context?
    private val spfName: String?
    private val key: String
    private val initCallback: (() -> Any?)?

    constructor(context: Context, key: String, spfName: String, initCallback: (() -> Any?)? = null) {
        this.context = context
        this.spfName = spfName
        this.key = key
        this.initCallback = initCallback
    }

    constructor(key: String) {
        this.context = null
        this.spfName = null
        this.key = key
        this.initCallback = null
    }

    constructor(key: String, spfName: String, initCallback: (() -> Any?)?) {
        this.context = null
        this.spfName = spfName
        this.key = key
        this.initCallback = initCallback
    }

    private fun getSavedValue(): Any? {
        val spf = getSpf()
        // The contains check keeps a missing entry apart from a stored one, and all returns the
        // entry in whatever type it was saved.
        return if (spf?.contains(key) == true) spf.all?.get(key) else null
    }

    private fun getSpf(): SharedPreferences? {
        val spfName = spfName ?: SpfHelper.getDefaultSpfName()
        return if (context != null) context.getSharedPreferences(spfName, Context.MODE_PRIVATE) else SpfHelper.getSpf(spfName)
    }

    override fun loadValue() {
        // State 2 marks the load as done, so later invalidating reads do not reread the file.
        if (stateValue.hasState(2)) {
            return
        }
        val savedValue = getSavedValue()
        if (savedValue != null) {
            // Level 200 sends the later commit down the change path of invalidateValue.
            setValue(savedValue, 200)
        } else {
            val value = initCallback?.invoke()
            if (value != null) {
                // Level 150 takes the initialize path when the committed level is still 100 or
                // lower.
                setValue(value, 150)
            }
        }
        stateValue.addState(2)
    }

    override fun onValueInvalidated() {
        val savedValue = get_value()
        val editor = getSpf()?.edit()
        // Other types, such as Set<String> or Double, leave the stored entry unchanged.
        when (savedValue) {
            null -> editor?.remove(key)
            is Int -> editor?.putInt(key, savedValue)
            is Boolean -> editor?.putBoolean(key, savedValue)
            is Float -> editor?.putFloat(key, savedValue)
            is Long -> editor?.putLong(key, savedValue)
            is String -> editor?.putString(key, savedValue)
        }
        editor?.apply()
    }

    companion object {
        fun newInstance(key: String, spfName: String, initCallback: (() -> Any?)? = null): SpfValueHandler {
            return SpfValueHandler(key, spfName, initCallback)
        }
    }
}
