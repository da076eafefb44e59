/*
 * Stand-in for Adjust's adid callback.
 */
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
