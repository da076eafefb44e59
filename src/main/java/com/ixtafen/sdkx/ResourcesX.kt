/*
 * Resources of a context, read from the context's base resources, so that AppX and ActivityX can
 * hand out one object for every lookup.
 */
package com.ixtafen.sdkx

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

@Suppress("DEPRECATION")
@InternalApi
class ResourcesX(context: Context) : Resources(
    base(context).assets, base(context).displayMetrics, base(context).configuration
)

/** The wrapped context's resources; asking the context itself would come back to ResourcesX. */
private fun base(context: Context): Resources =
    ((context as? ContextWrapper)?.baseContext ?: context).resources
