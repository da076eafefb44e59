/*
 * Looks up one online parameter by key from the provider chosen by the config mode, and returns
 * the caller's default when that provider is unavailable or has no value. The "umeng" and
 * "firebase" modes query a single provider. "qixun" and "huawei" fall through to later cases when
 * their SDK is missing, ending in a branch that tries every available provider in a fixed order.
 */
package com.ixtafen.lib.config;

import com.ixtafen.lib.config.helper.FirebaseConfigHelper;
import com.ixtafen.lib.config.helper.HuaweiConfigHelper;
import com.ixtafen.lib.config.helper.UmengConfigHelper;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.manager.SdkManager;
import com.yifants.sdk.SDKAgent;

/**
 * Resolves one key against the provider selected by IxtafenCore's config mode. An empty string
 * from any provider is treated the same as a missing value.
 */
class OLParameterHelper {
    public static String getString(String key, String defaultValue) {
        String result = defaultValue;
        switch (IxtafenCore.getConfigMode()) {
            // With Umeng unavailable this returns the default directly; unlike qixun and huawei,
            // it does not fall back to other providers.
            case "umeng":
                if (SdkManager.canUmengConfig()) {
                    result = UmengConfigHelper.getString(key);
                    if (result == null || result.isEmpty()) {
                        return defaultValue;
                    }
                } else {
                    result = defaultValue;
                }
                break;
            case "firebase":
                if (SdkManager.canFirebaseConfig()) {
                    result = FirebaseConfigHelper.getString(key);
                    if (result.isEmpty()) {
                        return defaultValue;
                    }
                } else {
                    result = defaultValue;
                }
                break;
            case "qixun":
                if (SdkManager.canQixunConfig()) {
                    result = SDKAgent.getOnlineParam(key);
                    if (result == null || result.isEmpty()) {
                        return defaultValue;
                    }
                    break;
                }
                // without Qixun, falls through to Huawei
            case "huawei":
                if (SdkManager.hasHuaweiConfig()) {
                    result = HuaweiConfigHelper.getString(key);
                    if (result == null || result.isEmpty()) {
                        return defaultValue;
                    }
                    break;
                }
                // without Huawei, falls through to trying every provider in turn
            default:
                String qixunParam = null;
                if (SdkManager.canFirebaseConfig()) {
                    result = FirebaseConfigHelper.getString(key);
                } else {
                    result = null;
                }
                if (result != null && !result.isEmpty()) {
                    return result;
                } else {
                    if (SdkManager.canUmengConfig()) {
                        result = UmengConfigHelper.getString(key);
                    } else {
                        result = null;
                    }
                    if (result != null && !result.isEmpty()) {
                        return result;
                    } else {
                        if (SdkManager.canQixunConfig()) {
                            qixunParam = SDKAgent.getOnlineParam(key);
                        }
                        if (qixunParam != null && !qixunParam.isEmpty()) {
                            return qixunParam;
                        } else {
                            if (SdkManager.hasHuaweiConfig()) {
                                result = HuaweiConfigHelper.getString(key);
                            } else {
                                result = null;
                            }
                            if (result != null && !result.isEmpty()) {
                                return result;
                            } else {
                                return defaultValue;
                            }
                        }
                    }
                }
        }
        // Reached only through a break, where result holds either a non-empty provider value or
        // the default.
        return result;
    }
}
