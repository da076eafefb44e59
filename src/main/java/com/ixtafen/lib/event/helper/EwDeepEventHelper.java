/*
 * Static facade over DeepEventHelper that forwards lifecycle, page, A/B test and stage-mode calls
 * and replaces null ad and order ids with "". init sets the debug flag, initializes and then calls
 * startApp. getAdResult and getPayResult map event names to integer codes, with -1 for names they
 * do not list.
 */
package com.ixtafen.lib.event.helper;

import android.content.Context;

import com.ixtafen.deep.data.DeepEventHelper;

public class EwDeepEventHelper {

    public static void init(Context context, boolean isDebug) {
        DeepEventHelper.setDebug(isDebug);
        DeepEventHelper.init(context);
        DeepEventHelper.getInstance().startApp();
    }

    public static void onResume() {
        DeepEventHelper.onResume();
    }

    public static void onPause() {
        DeepEventHelper.onPause();
    }

    public static void setPageNow(String pageName) {
        DeepEventHelper.getInstance().setPageNow(pageName);
    }

    public static void setABTest(String abTest) {
        DeepEventHelper.getInstance().setABTest(abTest);
    }

    public static void setStageMode(String stageMode) {
        DeepEventHelper.getInstance().setStageMode(stageMode);
    }

    /**
     * 广告资源相关
     * @param id 广告id
     * @param action 广告行为
     * @param adInfo 广告参数
     * @param placement 广告位名称
     */
    public static void eventAd(String id, int action, String adInfo, String placement) {
        // Null id and adInfo become "". placement is passed through as given, and the last
        // argument is always null.
        if (id == null) {
            id = "";
        }
        if (adInfo == null) {
            adInfo = "";
        }
        DeepEventHelper.getInstance().eventAd(id, action, adInfo, placement, null);
    }

    /**
     * 广告相关
     */
    public static int getAdResult(String setEvent, boolean isOK) {
        // setEvent must be non-null, since a switch on a null String throws NullPointerException.
        // For the first three names isOK picks 6 or 9, so getAdResult("ad_btnshow", true) is 6.
        // "ad_call" gives 7 or 8, and the remaining names ignore isOK.
        switch (setEvent) {
            case "ad_load_start":
            case "ad_load_fail":
            case "ad_btnshow":
                return isOK ? 6 : 9;
            case "ad_call":
                return isOK ? 7 : 8;
            case "ad_ok":
            case "ad_cancel":
                return 2;
            case "ad_show":
                return 4;
            case "ad_click":
                return 5;
            default:
                return -1;
        }
    }

    /**
     * 支付相关
     * @param orderId 订单id
     * @param result 支付结果
     * @param price 价格
     * @param currency 货币类型
     */
    public static void eventPay(String orderId, int result, long price, String currency, String category) {
        // Only orderId is defaulted to ""; currency and category go through unchanged, even when
        // null.
        if (orderId == null) {
            orderId = "";
        }
        DeepEventHelper.getInstance().eventPay(orderId, result, price, currency, category, null);
    }

    /**
     * 支付相关
     */
    public static int getPayResult(String setEvent) {
        // Same null rule as getAdResult. The result depends only on the name, so "pay_start" gives
        // 2 and an unlisted "pay_refund" gives -1.
        switch (setEvent) {
            case "pay_btnshow":
                return 1;
            case "pay_ok":
                return 3;
            case "pay_start":
                return 2;
            case "pay_cancel":
                return 4;
            case "pay_error":
                return 5;
            default:
                return -1;
        }
    }
}
