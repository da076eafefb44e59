/*
 * Stand-in for Adjust's IMEI plug-in: reading is switched on, nothing else.
 */
package com.adjust.sdk.imei;

public class AdjustImei {
    public static boolean isReading;

    public static void readImei() { isReading = true; }
}
