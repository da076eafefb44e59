/*
 * Presents a PackageManager that forwards each overridden query and command to another
 * PackageManager supplied at construction, so code that expects a PackageManager can be given this
 * object instead. Every member passes its arguments unchanged to the same overload on the wrapped
 * instance and returns that result as is. Any exception thrown there propagates to the caller,
 * since nothing here catches it. The only state is the wrapped reference, fixed at construction,
 * so behaviour, threading and side effects are those of the wrapped manager. PackageManager
 * members not overridden here run the inherited implementation on this object rather than on the
 * wrapped one.
 */
package com.ixtafen.ads

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ChangedPackages
import android.content.pm.FeatureInfo
import android.content.pm.InstrumentationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.SharedLibraryInfo
import android.content.pm.VersionedPackage
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.UserHandle

/** Delegates every call to the wrapped [PackageManager]. */
class PackageManagerWrapper(private val packageManager: PackageManager) : PackageManager() {
    /**
     * When the wrapped manager cannot find the package it throws
     * PackageManager.NameNotFoundException, which reaches the caller untouched. The flags bitmask
     * is also passed through untouched, so which parts of PackageInfo are filled depends only on
     * the caller's flags.
     */
    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo = packageManager.getPackageInfo(packageName, flags)
    /**
     * The VersionedPackage overload goes to its matching overload rather than through the
     * name-based one above, so the requested version is kept.
     */
    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: Int): PackageInfo = packageManager.getPackageInfo(versionedPackage, flags)
    /**
     * Array in and array out are the same references the wrapped manager receives and returns,
     * because no copy is made here.
     */
    override fun currentToCanonicalPackageNames(packageNames: Array<String>): Array<String> = packageManager.currentToCanonicalPackageNames(packageNames)
    override fun canonicalToCurrentPackageNames(packageNames: Array<String>): Array<String> = packageManager.canonicalToCurrentPackageNames(packageNames)
    /**
     * Whenever the wrapped manager returns null, that null is returned as is. The parameter is
     * declared non-null, so a null packageName from a Java caller fails Kotlin's parameter check
     * before anything is forwarded.
     */
    override fun getLaunchIntentForPackage(packageName: String): Intent? = packageManager.getLaunchIntentForPackage(packageName)
    override fun getLeanbackLaunchIntentForPackage(packageName: String): Intent? = packageManager.getLeanbackLaunchIntentForPackage(packageName)
    override fun getPackageGids(packageName: String): IntArray = packageManager.getPackageGids(packageName)
    /**
     * Each getPackageGids overload forwards to its own counterpart. Any new overload added here
     * must forward to the same signature, or calls would silently switch behaviour.
     */
    override fun getPackageGids(packageName: String, flags: Int): IntArray = packageManager.getPackageGids(packageName, flags)
    override fun getPackageUid(packageName: String, flags: Int): Int = packageManager.getPackageUid(packageName, flags)
    override fun getPermissionInfo(permName: String, flags: Int): PermissionInfo = packageManager.getPermissionInfo(permName, flags)
    /**
     * permissionGroup is nullable, and a null is forwarded unchanged. The list returned is the
     * wrapped manager's own.
     */
    override fun queryPermissionsByGroup(permissionGroup: String?, flags: Int): List<PermissionInfo> = packageManager.queryPermissionsByGroup(permissionGroup, flags)
    override fun getPermissionGroupInfo(groupName: String, flags: Int): PermissionGroupInfo = packageManager.getPermissionGroupInfo(groupName, flags)
    override fun getAllPermissionGroups(flags: Int): List<PermissionGroupInfo> = packageManager.getAllPermissionGroups(flags)
    override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo = packageManager.getApplicationInfo(packageName, flags)
    override fun getActivityInfo(component: ComponentName, flags: Int): ActivityInfo = packageManager.getActivityInfo(component, flags)
    override fun getReceiverInfo(component: ComponentName, flags: Int): ActivityInfo = packageManager.getReceiverInfo(component, flags)
    override fun getServiceInfo(component: ComponentName, flags: Int): ServiceInfo = packageManager.getServiceInfo(component, flags)
    override fun getProviderInfo(component: ComponentName, flags: Int): ProviderInfo = packageManager.getProviderInfo(component, flags)
    override fun getInstalledPackages(flags: Int): List<PackageInfo> = packageManager.getInstalledPackages(flags)
    override fun getPackagesHoldingPermissions(permissions: Array<String>, flags: Int): List<PackageInfo> = packageManager.getPackagesHoldingPermissions(permissions, flags)
    /**
     * The Int is the wrapped manager's result code, returned without mapping, so comparisons
     * against PackageManager constants behave exactly as on the wrapped instance.
     */
    override fun checkPermission(permName: String, packageName: String): Int = packageManager.checkPermission(permName, packageName)
    override fun isPermissionRevokedByPolicy(permName: String, packageName: String): Boolean = packageManager.isPermissionRevokedByPolicy(permName, packageName)
    override fun addPermission(info: PermissionInfo): Boolean = packageManager.addPermission(info)
    override fun addPermissionAsync(info: PermissionInfo): Boolean = packageManager.addPermissionAsync(info)
    /**
     * Unit-returning members use an expression body. The result is the Unit of the wrapped call,
     * and this object does nothing before or after it.
     */
    override fun removePermission(permName: String) = packageManager.removePermission(permName)
    override fun checkSignatures(packageName1: String, packageName2: String): Int = packageManager.checkSignatures(packageName1, packageName2)
    /**
     * The uid pair is forwarded in the order given, so the result for (a, b) is exactly the
     * wrapped manager's result for (a, b).
     */
    override fun checkSignatures(uid1: Int, uid2: Int): Int = packageManager.checkSignatures(uid1, uid2)
    override fun getPackagesForUid(uid: Int): Array<String>? = packageManager.getPackagesForUid(uid)
    override fun getNameForUid(uid: Int): String? = packageManager.getNameForUid(uid)
    override fun getInstalledApplications(flags: Int): List<ApplicationInfo> = packageManager.getInstalledApplications(flags)
    /**
     * The no-argument isInstantApp is read through Kotlin property syntax, which calls the wrapped
     * manager's isInstantApp() getter. The same holds for the other property-style reads, such as
     * instantAppCookieMaxBytes, systemAvailableFeatures and isSafeMode.
     */
    override fun isInstantApp(): Boolean = packageManager.isInstantApp
    override fun isInstantApp(packageName: String): Boolean = packageManager.isInstantApp(packageName)
    override fun getInstantAppCookieMaxBytes(): Int = packageManager.instantAppCookieMaxBytes
    /**
     * The cookie array comes back exactly as the wrapped manager returns it. Changing it is the
     * same as changing the wrapped manager's result.
     */
    override fun getInstantAppCookie(): ByteArray = packageManager.instantAppCookie
    override fun clearInstantAppCookie() = packageManager.clearInstantAppCookie()
    /**
     * cookie is nullable, and a null reaches the wrapped manager unchanged.
     */
    override fun updateInstantAppCookie(cookie: ByteArray?) = packageManager.updateInstantAppCookie(cookie)
    override fun getSystemSharedLibraryNames(): Array<String>? = packageManager.systemSharedLibraryNames
    override fun getSharedLibraries(flags: Int): List<SharedLibraryInfo> = packageManager.getSharedLibraries(flags)
    override fun getChangedPackages(sequenceNumber: Int): ChangedPackages? = packageManager.getChangedPackages(sequenceNumber)
    override fun getSystemAvailableFeatures(): Array<FeatureInfo> = packageManager.systemAvailableFeatures
    override fun hasSystemFeature(featureName: String): Boolean = packageManager.hasSystemFeature(featureName)
    override fun hasSystemFeature(featureName: String, version: Int): Boolean = packageManager.hasSystemFeature(featureName, version)
    /**
     * The Intent is passed by reference, so the wrapped manager sees the caller's own object. A
     * null result means the wrapped manager resolved nothing.
     */
    override fun resolveActivity(intent: Intent, flags: Int): ResolveInfo? = packageManager.resolveActivity(intent, flags)
    override fun queryIntentActivities(intent: Intent, flags: Int): List<ResolveInfo> = packageManager.queryIntentActivities(intent, flags)
    /**
     * caller and specifics may be null and are forwarded in the same positions. The argument order
     * matches the base signature, so reordering here would change which Intent is treated as the
     * main one.
     */
    override fun queryIntentActivityOptions(caller: ComponentName?, specifics: Array<Intent>?, intent: Intent, flags: Int): List<ResolveInfo> = packageManager.queryIntentActivityOptions(caller, specifics, intent, flags)
    override fun queryBroadcastReceivers(intent: Intent, flags: Int): List<ResolveInfo> = packageManager.queryBroadcastReceivers(intent, flags)
    override fun resolveService(intent: Intent, flags: Int): ResolveInfo? = packageManager.resolveService(intent, flags)
    override fun queryIntentServices(intent: Intent, flags: Int): List<ResolveInfo> = packageManager.queryIntentServices(intent, flags)
    override fun queryIntentContentProviders(intent: Intent, flags: Int): List<ResolveInfo> = packageManager.queryIntentContentProviders(intent, flags)
    override fun resolveContentProvider(authority: String, flags: Int): ProviderInfo? = packageManager.resolveContentProvider(authority, flags)
    /**
     * processName may be null. uid and flags are forwarded unchanged.
     */
    override fun queryContentProviders(processName: String?, uid: Int, flags: Int): List<ProviderInfo> = packageManager.queryContentProviders(processName, uid, flags)
    override fun getInstrumentationInfo(className: ComponentName, flags: Int): InstrumentationInfo = packageManager.getInstrumentationInfo(className, flags)
    override fun queryInstrumentation(targetPackage: String, flags: Int): List<InstrumentationInfo> = packageManager.queryInstrumentation(targetPackage, flags)
    /**
     * appInfo may be null and is then forwarded as null. Any lookup that follows is done by the
     * wrapped manager.
     */
    override fun getDrawable(packageName: String, resid: Int, appInfo: ApplicationInfo?): Drawable? = packageManager.getDrawable(packageName, resid, appInfo)
    override fun getActivityIcon(activityName: ComponentName): Drawable = packageManager.getActivityIcon(activityName)
    override fun getActivityIcon(intent: Intent): Drawable = packageManager.getActivityIcon(intent)
    override fun getActivityBanner(activityName: ComponentName): Drawable? = packageManager.getActivityBanner(activityName)
    override fun getActivityBanner(intent: Intent): Drawable? = packageManager.getActivityBanner(intent)
    /**
     * This is a property-style read that calls the wrapped manager's getDefaultActivityIcon().
     */
    override fun getDefaultActivityIcon(): Drawable = packageManager.defaultActivityIcon
    override fun getApplicationIcon(info: ApplicationInfo): Drawable = packageManager.getApplicationIcon(info)
    override fun getApplicationIcon(packageName: String): Drawable = packageManager.getApplicationIcon(packageName)
    override fun getApplicationBanner(info: ApplicationInfo): Drawable? = packageManager.getApplicationBanner(info)
    override fun getApplicationBanner(packageName: String): Drawable? = packageManager.getApplicationBanner(packageName)
    override fun getActivityLogo(activityName: ComponentName): Drawable? = packageManager.getActivityLogo(activityName)
    override fun getActivityLogo(intent: Intent): Drawable? = packageManager.getActivityLogo(intent)
    override fun getApplicationLogo(info: ApplicationInfo): Drawable? = packageManager.getApplicationLogo(info)
    override fun getApplicationLogo(packageName: String): Drawable? = packageManager.getApplicationLogo(packageName)
    override fun getUserBadgedIcon(drawable: Drawable, user: UserHandle): Drawable = packageManager.getUserBadgedIcon(drawable, user)
    /**
     * badgeLocation may be null. badgeDensity is forwarded unchanged, so a density of 0 reaches
     * the wrapped manager as 0 and is interpreted there.
     */
    override fun getUserBadgedDrawableForDensity(drawable: Drawable, user: UserHandle, badgeLocation: Rect?, badgeDensity: Int): Drawable = packageManager.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity)
    override fun getUserBadgedLabel(label: CharSequence, user: UserHandle): CharSequence = packageManager.getUserBadgedLabel(label, user)
    override fun getText(packageName: String, resid: Int, appInfo: ApplicationInfo?): CharSequence? = packageManager.getText(packageName, resid, appInfo)
    override fun getXml(packageName: String, resid: Int, appInfo: ApplicationInfo?): XmlResourceParser? = packageManager.getXml(packageName, resid, appInfo)
    override fun getApplicationLabel(info: ApplicationInfo): CharSequence = packageManager.getApplicationLabel(info)
    override fun getResourcesForActivity(activityName: ComponentName): Resources = packageManager.getResourcesForActivity(activityName)
    override fun getResourcesForApplication(app: ApplicationInfo): Resources = packageManager.getResourcesForApplication(app)
    override fun getResourcesForApplication(packageName: String): Resources = packageManager.getResourcesForApplication(packageName)
    /**
     * The verification calls hold no logic of their own. Ids, codes and delays reach the wrapped
     * manager exactly as given, and whether the caller may invoke them is decided there.
     */
    override fun verifyPendingInstall(id: Int, verificationCode: Int) = packageManager.verifyPendingInstall(id, verificationCode)
    override fun extendVerificationTimeout(id: Int, verificationCodeAtTimeout: Int, millisecondsToDelay: Long) = packageManager.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay)
    /**
     * installerPackageName may be null and is forwarded unchanged.
     */
    override fun setInstallerPackageName(targetPackage: String, installerPackageName: String?) = packageManager.setInstallerPackageName(targetPackage, installerPackageName)
    override fun getInstallerPackageName(packageName: String): String? = packageManager.getInstallerPackageName(packageName)
    override fun addPackageToPreferred(packageName: String) = packageManager.addPackageToPreferred(packageName)
    override fun removePackageFromPreferred(packageName: String) = packageManager.removePackageFromPreferred(packageName)
    override fun getPreferredPackages(flags: Int): List<PackageInfo> = packageManager.getPreferredPackages(flags)
    override fun addPreferredActivity(filter: IntentFilter, match: Int, set: Array<ComponentName>?, activity: ComponentName) = packageManager.addPreferredActivity(filter, match, set, activity)
    override fun clearPackagePreferredActivities(packageName: String) = packageManager.clearPackagePreferredActivities(packageName)
    /**
     * The output lists are the caller's own mutable lists, passed by reference, so entries the
     * wrapped manager adds appear in them directly. The Int returned is the wrapped manager's.
     */
    override fun getPreferredActivities(outFilters: MutableList<IntentFilter>, outActivities: MutableList<ComponentName>, packageName: String?): Int = packageManager.getPreferredActivities(outFilters, outActivities, packageName)
    /**
     * newState and flags are forwarded unchanged. This object caches nothing, so a later
     * getComponentEnabledSetting also reads from the wrapped manager.
     */
    override fun setComponentEnabledSetting(componentName: ComponentName, newState: Int, flags: Int) = packageManager.setComponentEnabledSetting(componentName, newState, flags)
    override fun getComponentEnabledSetting(componentName: ComponentName): Int = packageManager.getComponentEnabledSetting(componentName)
    override fun setApplicationEnabledSetting(packageName: String, newState: Int, flags: Int) = packageManager.setApplicationEnabledSetting(packageName, newState, flags)
    override fun getApplicationEnabledSetting(packageName: String): Int = packageManager.getApplicationEnabledSetting(packageName)
    override fun isSafeMode(): Boolean = packageManager.isSafeMode
    override fun setApplicationCategoryHint(packageName: String, categoryHint: Int) = packageManager.setApplicationCategoryHint(packageName, categoryHint)
    /**
     * The PackageInstaller returned belongs to the wrapped manager, so calls made on it or its
     * sessions do not pass through this object.
     */
    override fun getPackageInstaller(): PackageInstaller = packageManager.packageInstaller
    /**
     * Any abstract member of PackageManager must be overridden in this class for it to compile, so
     * the set of overrides has to follow the PackageManager the project builds against.
     */
    override fun canRequestPackageInstalls(): Boolean = packageManager.canRequestPackageInstalls()
}
