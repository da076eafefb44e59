package com.ixtafen.lib.core.info;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the running app. */
public class AppInfo {
    private final String nowVerName;
    private final long firstInstallTime;
    private final long nowVerCode;
    private final long firstVerCode;
    private final boolean firstStart;
    private final String uuid;

    public AppInfo(Context context) {
        String name;
        long installed;
        long code;
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
            installed = info.firstInstallTime;
            code = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            name = null;
            installed = System.currentTimeMillis();
            code = 0;
        }
        nowVerName = name == null ? "" : name;
        firstInstallTime = installed;
        nowVerCode = code;
        // The version code and id of the first start are kept, so later starts know them.
        android.content.SharedPreferences shared = context.getSharedPreferences("ixtafen-app", Context.MODE_PRIVATE);
        firstStart = !shared.contains("first_ver_code");
        if (firstStart) {
            shared.edit().putLong("first_ver_code", code).putString("uuid", java.util.UUID.randomUUID().toString()).apply();
        }
        firstVerCode = shared.getLong("first_ver_code", code);
        uuid = shared.getString("uuid", null);
    }

    public long getNowVerCode() {
        return nowVerCode;
    }

    /** The version code the app had when it first started. */
    public long getFirstVerCode() {
        return firstVerCode;
    }

    /** Whether this is the app's first start since install. */
    public boolean isFirstStart() {
        return firstStart;
    }

    /** A random id made at the first start. */
    public String getUuid() {
        return uuid;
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
