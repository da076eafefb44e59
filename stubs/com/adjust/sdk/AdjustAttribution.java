/*
 * Stand-in for Adjust's attribution: the network and tracker a user came through.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
}
