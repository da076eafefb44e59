/*
 * Base for a typed key-value status store: subclasses supply raw storage, and each set overload
 * writes only a changed value, announcing it first.
 */
package com.ixtafen.status.imp

import com.ixtafen.status.EwTriggerSDK
import com.ixtafen.status.util.StatusFlag

internal abstract class StatusPool {
    /**
     * Registers the key with StatusFlag on every read; a stored value of another type reads as
     * null.
     */
    private inline fun <reified T> get(key: String): T? {
        StatusFlag.create(key)
        return getValue(key) as? T
    }
    abstract fun getValue(key: String): Any?
    internal abstract fun <T> setValue(key: String, value: T)
    private fun <T> set(key: String, value: T, get: (String) -> T) {
        // The old value comes from the same-typed getter, so a String "5" over a stored Int 5 sees
        // null; the trigger fires before setValue, while old is still stored.
        val old = get(key)
        if (value != old) {
            EwTriggerSDK.triggerStatusChange(
                key,
                value as Any,
                old,
                this
            )
            this.setValue(key, value)
        }
    }

    fun set(key: String, value: String) { this.set(key, value) { getString(it) } }
    fun set(key: String, value: Boolean) { this.set(key, value) { getBoolean(it) } }
    fun set(key: String, value: Int) { this.set(key, value) { getInt(it) } }
    fun set(key: String, value: Float) { this.set(key, value) { getFloat(it) } }
    fun set(key: String, value: Long) { this.set(key, value) { getLong(it) } }

    fun getInt(key: String): Int? = get(key)
    fun getString(key: String): String? = get(key)
    fun getBoolean(key: String): Boolean? = get(key)
    fun getFloat(key: String): Float? = get(key)
    fun getLong(key: String): Long? = get(key)
    abstract fun remove(key: String)
    abstract fun clear()
}
