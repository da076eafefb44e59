package com.ixtafen.ad.card.listener;

import com.ixtafen.ad.card.info.AdInfo;

/**
 * What happens to a shown ad card.
 */
public interface OnNativeAdCardListener {
    void onShow();

    void onAdClick(AdInfo adInfo);

    void onAdSelect(AdInfo adInfo);

    void onClose();
}
