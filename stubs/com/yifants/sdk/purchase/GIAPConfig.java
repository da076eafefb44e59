/*
 * Stand-in for the yifants purchase SDK's switches.
 */
package com.yifants.sdk.purchase;

public class GIAPConfig {
    static boolean debugAble;

    public static void setDebugAble(boolean on) { debugAble = on; }
}
