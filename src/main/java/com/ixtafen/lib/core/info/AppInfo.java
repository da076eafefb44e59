package com.ixtafen.lib.core.info;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the running app. */
public class AppInfo {
    private final String nowVerName;
    private final long firstInstallTime;

    public AppInfo(Context context) {
        String name;
        long installed;
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
            installed = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            name = null;
            installed = System.currentTimeMillis();
        }
        nowVerName = name == null ? "" : name;
        firstInstallTime = installed;
    }

    /** Whole days since the app was first installed; 0 on the first day. */
    public int getDays() {
        return (int) Math.max(0, (System.currentTimeMillis() - firstInstallTime) / 86400000L);
    }

    /** The channel the app was given, as the core holds it. */
    public String getNowChannel() {
        return com.ixtafen.lib.core.IxtafenCore.getChannel();
    }

    public String getNowVerName() {
        return nowVerName;
    }
}
