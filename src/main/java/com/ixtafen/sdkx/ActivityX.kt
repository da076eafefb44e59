/*
 * Activity base whose getResources always returns a lazily built ResourcesX for this activity.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.res.Resources

/**
 * 资源统一通过 [ResourcesX] 获取
 */
@InternalApi
open class ActivityX : Activity() {

  private val resourcesX by lazy {
    ResourcesX(this)
  }

  override fun getResources(): Resources = resourcesX
}
