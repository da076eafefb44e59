/*
 * Adds a local override layer on top of a concrete remote value. Every public getter and the
 * source property first ask proxyValue, and fall back to the subclass's Imp method only when no
 * override is set. resetValue installs the override when resetAble is true, and clearProxyValue
 * removes it. Reads therefore switch between the override and the underlying value depending on
 * which of the two was called last.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK.ValueSource

abstract class InnerRemoteValue: RemoteValue() {
    //是否可被重置
    var resetAble = false
    //默认的重置值的来源
    var resetValueSource: ValueSource = ValueSource.LOCAL_SAVED

    /**
     * Override installed by resetValue. While it is non-null, it answers every getter and the
     * source property instead of the Imp methods.
     */
    private var proxyValue: InnerRemoteValue? = null

    /**
     * The getter results are non-null, so the elvis fallback runs only when no override exists.
     */
    @Throws(IllegalArgumentException::class)
    final override fun asBoolean(): Boolean = proxyValue?.asBoolean() ?: asBooleanImp()

    @Throws(IllegalArgumentException::class)
    protected abstract fun asBooleanImp(): Boolean

    @Throws(IllegalArgumentException::class)
    final override fun asDouble(): Double = proxyValue?.asDouble() ?: asDoubleImp()

    @Throws(IllegalArgumentException::class)
    protected abstract fun asDoubleImp(): Double

    @Throws(IllegalArgumentException::class)
    final override fun asFloat(): Float = proxyValue?.asFloat() ?: asFloatImp()

    @Throws(IllegalArgumentException::class)
    protected abstract fun asFloatImp(): Float

    @Throws(IllegalArgumentException::class)
    final override fun asInt(): Int = proxyValue?.asInt() ?: asIntImp()

    @Throws(IllegalArgumentException::class)
    protected abstract fun asIntImp(): Int

    @Throws(IllegalArgumentException::class)
    final override fun asLong(): Long = proxyValue?.asLong() ?: asLongImp()

    @Throws(IllegalArgumentException::class)
    protected abstract fun asLongImp(): Long

    @Throws(IllegalArgumentException::class)
    final override fun asString(): String = proxyValue?.asString() ?: asStringImp()

    protected abstract fun asStringImp(): String

    final override val source: ValueSource
        get() = proxyValue?.source ?: getSourceImp()

    protected abstract fun getSourceImp(): ValueSource

    override fun resetAble(): Boolean {
        return resetAble
    }

    /**
     * Each typed overload converts its argument to text and goes through the String path, e.g.
     * true becomes "true" and 2.5 becomes "2.5".
     */
    override fun resetValue(value: Boolean): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Double): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Float): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Int): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Long): Boolean {
        return resetValue(value.toString())
    }

    /**
     * When resets are disabled, this returns false and leaves any earlier override in place.
     * Otherwise it replaces the override with one tagged with resetValueSource.
     */
    override fun resetValue(value: String): Boolean {
        return if(resetAble()) {
            proxyValue = RemoteValueImp(resetValueSource, value)
            true
        } else {
            false
        }
    }

    /**
     * Returns the removed override, or null if none was set. Afterwards the getters read the Imp
     * methods again.
     */
    fun clearProxyValue(): InnerRemoteValue? {
        val old = proxyValue
        proxyValue = null
        return old
    }

}
