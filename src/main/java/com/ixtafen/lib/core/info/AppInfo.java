package com.ixtafen.lib.core.info;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the running app. */
public class AppInfo {
    private final String nowVerName;

    public AppInfo(Context context) {
        String name;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            name = null;
        }
        nowVerName = name == null ? "" : name;
    }

    /** The channel the app was given, as the core holds it. */
    public String getNowChannel() {
        return com.ixtafen.lib.core.IxtafenCore.getChannel();
    }

    public String getNowVerName() {
        return nowVerName;
    }
}
