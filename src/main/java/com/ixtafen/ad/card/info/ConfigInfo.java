package com.ixtafen.ad.card.info;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad card config: whether the card is on, how often it may show, and its ads, highest weight
 * first. An app already installed is not advertised.
 */
public class ConfigInfo {
    public boolean isOpen;
    public String title;
    /** Seconds between two shows. */
    public int cdTime;
    /** The page level from which the card may show on resume. */
    public int offset;
    public int maxShow;
    public int loopCount;
    /** Milliseconds before the close button shows. */
    public int closeStartDelay;
    public final List<AdInfo> adList = new ArrayList<>();

    public void addAdInfo(Context context, AdInfo adInfo) {
        if (!isInstalled(context, adInfo.pkg)) {
            adList.add(adInfo);
        }
    }

    public boolean canShow(Context context) {
        if (!isOpen) return false;
        for (AdInfo adInfo : adList) {
            if (!isInstalled(context, adInfo.pkg)) return true;
        }
        return false;
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
