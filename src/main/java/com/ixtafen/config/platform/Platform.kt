/*
 * Base for a config source. Each subclass supplies a storage tag, a name, key lookup, update and
 * the after-update and after-read hooks. The base keeps the Application passed to initialize and a
 * load state. It also offers setUserProperty, which pushes a value to EwEventSDK as a user
 * property and can copy it to the "abtest" and "abtest_multi" properties. initialize must run
 * first, or setUserProperty has no Application to use.
 */
package com.ixtafen.config.platform

import android.app.Application
import androidx.annotation.CallSuper
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.notifier.AnalyticsChangeNotifier
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StateValue

internal abstract class Platform {

    protected var application: Application? = null
    /**
     * Starts at 3; the annotation limits assignments to the DataManager.LoadState values.
     */
    @DataManager.LoadState
    internal var loadState = 3

    /**
     * SharePreference的tag
     */
    abstract val spTag: String

    /**
     * 平台名
     */
    abstract val name: String

    /**
     * 应用初始化时调用
     */
    @CallSuper
    open fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        // Overrides must call super (CallSuper), since setUserProperty reads this field and is
        // null-safe only by returning early.
        this.application = application
    }

    abstract fun get(key: String): InnerRemoteValue?

    /**
     * 更新数据
     * @param level 数据缓存等级
     * @return 是否更新成功
     */
    abstract fun update(stateValue: StateValue<String, Any?>, level: Int? = null): Boolean


    abstract fun afterUpdate(stateValue: StateValue<String, Any?>, firstGet: Boolean)

    abstract fun canChangeValue(key: String): Boolean?

    abstract fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean)

    protected fun setUserProperty(propertyName: String, propertyValue: String, appendAbTest: Boolean = true, multiAbtestValue: String? = null) {
        // Before initialize has stored an Application, the call silently does nothing.
        val application = application?: return
        // When the SDK already reports the same value for this property, all writes are skipped,
        // including the abtest copies, so repeated calls cause no event traffic.
        if (ConfigLibCheck.supportEvent && propertyValue != EwEventSDK.propertyValue(propertyName)) {
            EwEventSDK.setUserProperty(application, propertyName, propertyValue)
            if (appendAbTest) {
                EwEventSDK.getYIFAN().setUserProperty(application, "abtest", propertyValue)
            }
            if (!multiAbtestValue.isNullOrEmpty()) {
                EwEventSDK.getYIFAN().setUserProperty(application, "abtest_multi", multiAbtestValue)
            }
        }
    }
}
