package com.ixtafen.lib.config.abtest.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The online A/B test config: the tests, the fixed values by test name, how many tests a user
 * may join, and the events whose parameters are tagged with the user's plans.
 */
public class ABTestConfig {
    public List<ABConfig> abList = new ArrayList<>();
    public Map<String, ABFixed> fixed = new HashMap<>();
    public int maxABSize = 1;
    public List<String> listenEvent;

    public ABConfig findTest(String name) {
        for (ABConfig config : abList) {
            if (config != null && config.name != null && config.name.equals(name)) {
                return config;
            }
        }
        return null;
    }

    public ABFixed getFixed(String name) {
        return fixed.get(name);
    }
}
