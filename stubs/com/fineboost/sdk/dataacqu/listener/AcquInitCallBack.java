/*
 * Stand-in for the YF data SDK's init callback.
 */
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String errorMsg);
}
