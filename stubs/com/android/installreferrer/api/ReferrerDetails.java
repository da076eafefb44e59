/*
 * Stand-in for Play's install referrer details.
 */
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) { this.installReferrer = installReferrer; }

    public String getInstallReferrer() { return installReferrer; }
}
