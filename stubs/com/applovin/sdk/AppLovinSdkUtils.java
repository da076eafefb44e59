/*
 * Stand-in for AppLovin's utilities: a tablet is a screen at least 600dp wide.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) { this.width = width; this.height = height; }

        public int getWidth() { return width; }

        public int getHeight() { return height; }
    }
}
