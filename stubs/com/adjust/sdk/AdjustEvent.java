/*
 * Stand-in for an Adjust event: its token, revenue and parameters, printed by toString.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String token;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private final Map<String, String> partnerParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;

    /**
     * Token and parameters are kept unchecked here; the Adjust SDK validates them.
     */
    public AdjustEvent(String token) { this.token = token; }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void addCallbackParameter(String key, String value) { callbackParameters.put(key, value); }

    public void addPartnerParameter(String key, String value) { partnerParameters.put(key, value); }

    @Override
    public String toString() {
        return token + (revenue == null ? "" : " revenue:" + revenue + " " + currency)
                + (callbackParameters.isEmpty() ? "" : " callback:" + callbackParameters)
                + (partnerParameters.isEmpty() ? "" : " partner:" + partnerParameters);
    }
}
