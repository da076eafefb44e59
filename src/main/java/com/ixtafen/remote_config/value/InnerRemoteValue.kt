/*
 * Wraps a remote config value so that a replacement value can be put over it and later taken off
 * again. Each typed getter and getSource first asks the replacement (proxyValue), and falls back
 * to the subclass's own Imp method only while no replacement is set. The resetValue overloads turn
 * their argument into a string and install it as a RemoteValueImp tagged with resetValueSource,
 * but only when resetAble() allows it. clearProxyValue removes the replacement and returns it, so
 * callers can keep it or put it back.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK

abstract class InnerRemoteValue : RemoteValue() {
    /**
     * Replacement value; while non-null it answers every typed getter and getSource instead of
     * this object.
     */
    private var proxyValue: InnerRemoteValue? = null
    /**
     * Flag read by the default resetAble(); resetValue consults the method, so a subclass
     * overriding resetAble() decides instead of this field.
     */
    var resetAble = false

    /**
     * Source reported by getSource after a reset, because the installed replacement is built with
     * this value.
     */
    var resetValueSource: EwAnalyticsSDK.ValueSource = EwAnalyticsSDK.ValueSource.LOCAL

    @Throws(IllegalArgumentException::class)
    final override fun asBoolean(): Boolean {
        return proxyValue?.asBoolean() ?: asBooleanImp()
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun asBooleanImp(): Boolean

    @Throws(IllegalArgumentException::class)
    final override fun asDouble(): Double {
        return proxyValue?.asDouble() ?: asDoubleImp()
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun asDoubleImp(): Double

    @Throws(IllegalArgumentException::class)
    final override fun asFloat(): Float {
        return proxyValue?.asFloat() ?: asFloatImp()
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun asFloatImp(): Float

    @Throws(IllegalArgumentException::class)
    final override fun asInt(): Int {
        return proxyValue?.asInt() ?: asIntImp()
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun asIntImp(): Int

    @Throws(IllegalArgumentException::class)
    final override fun asLong(): Long {
        return proxyValue?.asLong() ?: asLongImp()
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun asLongImp(): Long

    @Throws(IllegalArgumentException::class)
    final override fun asString(): String {
        return proxyValue?.asString() ?: asStringImp()
    }

    protected abstract fun asStringImp(): String

    /**
     * Returns the removed replacement (or null if none was set) so the caller can restore it
     * later.
     */
    fun clearProxyValue(): InnerRemoteValue? {
        val old = proxyValue
        proxyValue = null
        return old
    }

    final override fun getSource(): EwAnalyticsSDK.ValueSource {
        return proxyValue?.getSource() ?: getSourceImp()
    }

    protected abstract fun getSourceImp(): EwAnalyticsSDK.ValueSource

    override fun resetAble(): Boolean {
        return this.resetAble
    }

    /**
     * Typed overloads go through toString, e.g. true becomes "true" and 1.5f becomes "1.5", which
     * the replacement later parses back.
     */
    override fun resetValue(value: Boolean): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Int): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Long): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Float): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Double): Boolean {
        return resetValue(value.toString())
    }

    /**
     * Returns whether the replacement was installed; when not allowed, any current replacement
     * stays as it is.
     */
    override fun resetValue(value: String): Boolean {
        val resetAble = resetAble()
        if (resetAble) {
            proxyValue = RemoteValueImp(resetValueSource, value)
        }
        return resetAble
    }
}
