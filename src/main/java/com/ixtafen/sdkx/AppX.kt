/*
 * Application base whose getResources always returns a lazily built ResourcesX for this
 * application.
 */
package com.ixtafen.sdkx

import android.app.Application
import android.content.res.Resources

/**
 * 资源统一通过 [ResourcesX] 获取
 */
@InternalApi
open class AppX : Application() {

  private val resourcesX by lazy {
    ResourcesX(this)
  }

  override fun getResources(): Resources = resourcesX
}
