/*
 * Stand-in for the Qixun (yifants) SDK's online parameters: it holds the values set on it.
 */
package com.yifants.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKAgent {
    private static final Map<String, String> params = new HashMap<>();

    public static String getOnlineParam(String key) { return params.get(key); }

    public static void setOnlineParam(String key, String value) { params.put(key, value); }
}
