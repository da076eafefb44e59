package com.ixtafen.lib.config.info;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The online parameters read so far and their values, kept for the console in debug builds.
 */
public class CollectConfigInfo {
    public final Map<String, String> values = new LinkedHashMap<>();

    public synchronized void addInfo(String key, String value) {
        values.put(key, value);
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
