package com.ixtafen.lib.config.abtest.info;

import java.util.HashMap;
import java.util.Map;

/**
 * What a user got from a test: the plan's position (-1 when none was drawn), whether it counts
 * as a real test, and the parameters.
 */
public class ABValueInfo {
    public String name;
    public String desc;
    public int position = -1;
    public boolean isValid;
    public Map<String, String> parameterMap = new HashMap<>();

    public ABValueInfo(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public boolean isValid() {
        return isValid;
    }

    /** The parameters, one "key=value" line each. */
    public String toParameterString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            sb.append("\t【参数】").append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return name + "#" + position + (isValid ? "" : "(invalid)") + parameterMap;
    }
}
