/*
 * Stand-in for a MAX ad: its unit id, format, network and what one impression earned.
 */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public String getAdUnitId() { return adUnitId; }

    public MaxAdFormat getFormat() { return format; }

    public String getNetworkName() { return "AppLovin"; }

    public double getRevenue() { return revenue; }
}
