/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener
{
    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADCloseOverlay();

    void onADOpenOverlay();

    void onADReceive();

    void onNoAD(AdError adError);
}
