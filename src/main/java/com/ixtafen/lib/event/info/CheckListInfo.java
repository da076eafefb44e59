package com.ixtafen.lib.event.info;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How far an item of the check list is met: whether its event was seen, whether it ever failed,
 * and which of its expected values have been sent.
 */
public class CheckListInfo {
    public String title;
    public boolean isContains;
    public boolean isError;
    public boolean isPass;
    public Map<String, Map<String, Boolean>> values = new LinkedHashMap<>();

    /** An expected value of the parameter, not seen yet. */
    public void add(String key, Object value) {
        Map<String, Boolean> seen = values.get(key);
        if (seen == null) {
            seen = new LinkedHashMap<>();
            values.put(key, seen);
        }
        seen.put(String.valueOf(value), false);
    }

    /** The parameter was sent with this value. */
    public void refresh(String key, Object value) {
        Map<String, Boolean> seen = values.get(key);
        if (seen != null && seen.containsKey(String.valueOf(value))) {
            seen.put(String.valueOf(value), true);
        }
    }

    /** Met when no check failed and every expected value was sent. */
    public boolean check() {
        if (isError) {
            return false;
        }
        for (Map<String, Boolean> seen : values.values()) {
            if (seen.containsValue(false)) {
                return false;
            }
        }
        return true;
    }
}
