/*
 * Receives online A/B test values; handling the initialization-success notice is optional.
 */
package com.ixtafen.lib.config.listener;

import com.ixtafen.lib.config.abtest.info.ABValueInfo;

/**
 * 线上AB测试回调
 */
public interface OnABTestListener {

    default void onInitSuccess(){

    }

    void onAbTest(ABValueInfo info);
}
