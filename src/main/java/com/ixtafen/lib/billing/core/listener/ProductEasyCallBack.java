/*
 * Narrows the generic easy callback to product queries, delivering a result status with a list of
 * product info.
 */
package com.ixtafen.lib.billing.core.listener;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductInfo;

import java.util.List;

/**
 * 商品查询的轻量级回调
 */
public interface ProductEasyCallBack extends EasyCallBack<List<ProductInfo>> {

    @Override
    void callback(BillingEasyResult result, List<ProductInfo> value);

}
