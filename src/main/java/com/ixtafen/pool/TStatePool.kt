/*
 * Keeps one StateValue per key, created lazily and holding a ValueHandler. The handler comes from
 * the registered creators or else from onCreateStateValue. Reads through get load the handler and
 * commit any staged value before returning. Writes through set stage the value on the StateValue.
 * Entries live in a ConcurrentHashMap, and creation is synchronized so that a key is never given
 * two StateValues.
 */
package com.ixtafen.pool

import com.ixtafen.pool.handler.ValueHandler
import com.ixtafen.pool.imp.HandlerCreators
import java.util.concurrent.ConcurrentHashMap

@Suppress("MemberVisibilityCanBePrivate")
open class TStatePool<K : Any, V> {
    /**
     * Created on the first registration, so it is null until a creator is registered.
     */
    private var valueHandlerCreators: HandlerCreators<K, V>? = null
    private val map = ConcurrentHashMap<K, StateValue<K, V>>()

    /**
     * Creates the entry when it is absent but does not load or commit it.
     */
    fun bindValueHandler(key: K, valueHandle: ValueHandler<K, V>) {
        getValue(key, false).bindValueHandle(valueHandle)
    }

    @Deprecated(message = "废弃", replaceWith = ReplaceWith("registerValueHandlerCreator(creator)"))
    fun bindValueHandlerCreator(creator: (key: K) -> ValueHandler<K, V>) {
        registerValueHandlerCreator(creator)
    }

    operator fun get(key: K): V? {
        return getValue(key, true).getValue()
    }

    /**
     * The default seeds only a newly created entry, and it is also returned whenever the committed
     * value is null.
     */
    operator fun get(key: K, defaultValue: V?): V? {
        return getValueWithDefault(key, defaultValue).getValue() ?: defaultValue
    }

    /**
     * Synchronized so that two threads missing the same key cannot each create and store a
     * separate StateValue.
     */
    @Synchronized
    protected fun getValue(key: K, defaultValue: V?, invalidate: Boolean): StateValue<K, V> {
        var stateValue = map[key]
        if (stateValue == null) {
            // The overridable onCreateStateValue supplies the handler when no creators are
            // registered or they yield null.
            stateValue = StateValue(key, valueHandlerCreators?.onCreateStateValue(key) ?: onCreateStateValue(key))
            if (defaultValue != null) {
                // The default is seeded at source level 100.
                stateValue.setValue(defaultValue, 100, false)
            }
            map[key] = stateValue
        }

        // Loading first stages any stored value, and invalidating then commits it, so reads see
        // persisted data.
        if (invalidate) {
            stateValue.loadValue()
            stateValue.invalidateValue()
        }
        return stateValue
    }

    /**
     * With the default of false, the handler is neither loaded nor committed.
     */
    fun getValue(key: K, invalidate: Boolean = false): StateValue<K, V> = getValue(key, null, invalidate)
    protected fun getValueWithDefault(key: K, defaultValue: V?): StateValue<K, V> = getValue(key, defaultValue, true)

    protected open fun onCreateStateValue(key: K): ValueHandler<K, V> = ValueHandler()

    fun registerValueHandlerCreator(creator: (key: K) -> ValueHandler<K, V>) {
        if (valueHandlerCreators == null) {
            valueHandlerCreators = HandlerCreators()
        }
        valueHandlerCreators!!.registerObserver(creator)
    }

    /**
     * A later access to the key builds a fresh entry with a new handler.
     */
    fun remove(key: K): StateValue<K, V>? {
        return map.remove(key)
    }

    operator fun set(key: K, value: V?) {
        getValue(key).setValue(value)
    }

    operator fun set(key: K, value: V?, sourceLevel: Int) {
        getValue(key).setValue(value, sourceLevel, true)
    }

    fun unregisterAllValueHandlerCreator() {
        valueHandlerCreators?.unregisterAll()
    }

    fun unregisterValueHandlerCreator(creator: (key: K) -> ValueHandler<K, V>) {
        valueHandlerCreators?.unregisterObserver(creator)
    }

    /**
     * The entry is loaded and committed first. An equal value then skips the write and calls
     * invalidateValue(true) on the StateValue instead.
     */
    fun update(key: K, value: V?) {
        getValue(key, true).apply {
            if (getValue() != value) {
                setValue(value)
            } else {
                invalidateValue(true)
            }
        }
    }
}
