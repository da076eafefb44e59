/*
 * Narrows the generic easy callback to purchase queries, delivering a result status with a list of
 * purchase info.
 */
package com.ixtafen.lib.billing.core.listener;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;

import java.util.List;

/**
 * 订单查询的轻量级回调
 */
public interface PurchaseEasyCallBack extends EasyCallBack<List<PurchaseInfo>> {

    @Override
    void callback(BillingEasyResult result, List<PurchaseInfo> value);

}
