package com.ixtafen.service.core.info;

/**
 * One parameter of the ixtafen service: its value, and the A/B test it comes from, if any.
 */
public class ValueInfo {
    private final String value;
    public final boolean isABTest;
    public final String abTestName;

    public ValueInfo(String value, String abTestName) {
        this.value = value;
        this.abTestName = abTestName;
        this.isABTest = abTestName != null && !abTestName.isEmpty();
    }

    public String getString() {
        return value;
    }
}
