/*
 * Marks the parts of SdkX that the SDK's own modules use (component injection, AppX, ActivityX);
 * a game does not call them.
 */
package com.ixtafen.sdkx

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class InternalApi
