/*
 * Holds one pool value in two stages: setValue stages a value with a source level, and
 * invalidateValue commits it. The commit runs the StateValue's controllers and observers and the
 * onValueInvalidated hook. Subclasses override loadValue, getValue and onValueInvalidated to back
 * the value with storage or computation. setStateValue must come before setValue or
 * invalidateValue, because both read the lateinit StateValue.
 */
package com.ixtafen.pool.handler

import com.ixtafen.pool.StateValue

@Suppress("PropertyName")
open class ValueHandler<K, V> {
    private lateinit var _stateValue: StateValue<K, V>
    /**
     * _value is the committed value, and tempValue is the staged one awaiting invalidateValue.
     */
    private var _value: V? = null
    private var tempValue: V? = null
    val stateValue: StateValue<K, V>
        get() = _stateValue

    open fun loadValue() {
    }

    protected fun set_value(v: V?) {
        _value = v
    }

    open fun getValue(): V? {
        return _value
    }

    /**
     * Returns the committed value even where getValue is overridden to compute something else.
     */
    protected fun get_value(): V? {
        return _value
    }

    /**
     * Each returns null when the value is absent or of another type.
     */
    open fun asBoolean(): Boolean? = getValue() as? Boolean
    open fun asInt(): Int? = getValue() as? Int
    open fun asString(): String? = getValue() as? String
    open fun asFloat(): Float? = getValue() as? Float
    open fun asDouble(): Double? = getValue() as? Double
    open fun asLong(): Long? = getValue() as? Long

    open fun setValue(value: V, sourceLevel: Int) {
        // A lower level is dropped, while an equal or higher one replaces the staged value. After
        // a commit at 400, a setValue at 200 is ignored.
        if (sourceLevel < _stateValue._tempSourceLevel) {
            return
        }
        _stateValue._tempSourceLevel = sourceLevel
        tempValue = value
        _stateValue.isDirty = true
    }

    open fun invalidateValue(): Boolean {
        val sv = _stateValue
        // With nothing staged, it reports success without any callback.
        if (!sv.isDirty) {
            return true
        }
        var finalValue = tempValue
        val tempSourceLevel = sv._tempSourceLevel
        val lastValue = _value
        // A null commit clears the value and runs the hook but calls no controllers or observers.
        if (finalValue == null) {
            sv.sourceLevel = tempSourceLevel
            _value = null
            onValueInvalidated()
            sv.isDirty = false
            return true
        }
        // The change path is taken when the committed level is above 100 or the staged level is at
        // least 200. A default seeded at 100 and then loaded at 200 counts as a change, while a
        // 150 init value over it counts as initialization.
        if (sv.sourceLevel > 100 || tempSourceLevel >= 200) {
            if (lastValue != finalValue) {
                sv.controllerSet?.run {
                    // Controllers may replace the value before it is stored.
                    finalValue = notifyChange(sv, finalValue!!, tempSourceLevel, lastValue)
                }
                sv.sourceLevel = tempSourceLevel
                _value = finalValue
                tempValue = finalValue
                onValueInvalidated()
                sv.observerSet?.notifyChanged(sv, finalValue, lastValue)
                sv.isDirty = false
                return true
            } else {
                sv.sourceLevel = tempSourceLevel
                sv.isDirty = false
                return false
            }
        } else {
            sv.controllerSet?.run {
                finalValue = notifyInitialize(sv, finalValue!!, tempSourceLevel)
            }
            sv.sourceLevel = tempSourceLevel
            _value = finalValue
            tempValue = finalValue
            onValueInvalidated()
            sv.observerSet?.notifyInitialized(sv, finalValue)

            // After initialization both levels become 200, so later staged values below 200 are
            // dropped and the next commit takes the change path.
            sv.sourceLevel = 200
            sv._tempSourceLevel = 200
            sv.isDirty = false
            return true
        }
    }

    /**
     * Copies both the committed and the staged value but not the attached StateValue.
     */
    open fun copy(vh: ValueHandler<K, V>) {
        _value = vh._value
        tempValue = vh.tempValue
    }

    open fun onValueInvalidated() {
    }

    internal open fun setStateValue(stateValue: StateValue<K, V>) {
        this._stateValue = stateValue
    }
}
