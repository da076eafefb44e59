/*
 * Stand-in for Umeng remote config's fetch listener.
 */
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
