package com.ixtafen.lib.config.abtest.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters fixed for a test instead of a drawn plan, for new users only or for everyone.
 */
public class ABFixed {
    public boolean isOnlyNew = true;
    public String desc;
    public Map<String, String> parameterMap = new HashMap<>();
}
