/*
 * Stand-in for Adjust's OAID plug-in: reading is switched on, nothing else.
 */
package com.adjust.sdk.oaid;

public class AdjustOaid {
    public static boolean isReading;

    public static void readOaid() { isReading = true; }
}
