/*
 * Reads and writes the SDK's privacy flags as booleans in the default SharedPreferencesHelper
 * store, so SharedPreferencesHelper.init must have run before any accessor except
 * isAcceptedPrivacyIxtafen, which asks EwPolicySDK instead. Each getter pairs with the setter of
 * the same key.
 */
package com.ixtafen.lib.core.manager;

import android.content.Context;

import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.policy.EwPolicySDK;

/**
 * @Description 隐私
 */
public class PrivacyManager {
    public static boolean hasUserConsent() {
        // An unset consent flag reads as true, as does canRequestAds, while the accepted and
        // do-not-sell flags default to false.
        return SharedPreferencesHelper.getValue("__privacy_ump_consent", true);
    }

    public static void setUserConsent(boolean has) {
        SharedPreferencesHelper.setValue("__privacy_ump_consent", has);
    }

    public static boolean isAcceptedPrivacyIxtafen(Context context) {
        return EwPolicySDK.isAcceptedPrivatePolicy(context);
    }

    public static boolean isAcceptedPrivacyUmp() {
        return SharedPreferencesHelper.getValue("is_agree_privacy_ump", false);
    }

    public static void setAcceptedPrivacyUmp(boolean accepted) {
        SharedPreferencesHelper.setValue("is_agree_privacy_ump", accepted);
    }

    public static boolean doNotSell() {
        return SharedPreferencesHelper.getValue("__privacy_ump_donotsell", false);
    }

    public static void setDoNotSell(boolean doNotSell) {
        SharedPreferencesHelper.setValue("__privacy_ump_donotsell", doNotSell);
    }

    public static boolean canRequestAds() {
        return SharedPreferencesHelper.getValue("__privacy_ump_can_request_ads", true);
    }

    public static void setCanRequestAds(boolean can) {
        SharedPreferencesHelper.setValue("__privacy_ump_can_request_ads", can);
    }
}
