/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.comm.pi;

import android.graphics.Point;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;

public class POFactory
{
    public UnifiedBannerDelegate getUnifiedBannerViewDelegate(UnifiedBannerView view, String appId, String posId,
                                                              Point adSize, UnifiedBannerADListener listener)
    {
        return new UnifiedBannerDelegate(view, appId, posId, adSize, listener);
    }
}
