/*
 * Stand-in for a MAX reward.
 */
package com.applovin.mediation;

public class MaxReward {
    public String getLabel() { return ""; }

    public int getAmount() { return 1; }
}
