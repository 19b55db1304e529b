/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.comm.pi;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import stubs.AdPlaceholder;

/** Loads and shows the banner ad of a UnifiedBannerView. */
public class UnifiedBannerDelegate
{
    private final String appId;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View adView;

    UnifiedBannerDelegate(UnifiedBannerView view, String appId, String posId, Point adSize,
                          UnifiedBannerADListener listener)
    {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        adView = AdPlaceholder.create(view.getContext(), "QQ 横幅广告", 0xFF00695C, v -> listener.onADClicked(),
                                      "关闭", v -> close());
        adView.setMinimumHeight(adSize.y);
        adView.setVisibility(View.GONE);
    }

    public View getAdView()
    {
        return adView;
    }

    public void loadAD()
    {
        // Unlike the QQ SDK, no ad is requested from a server: all-digit IDs load, and every
        // failure reports code 4001.
        AdPlaceholder.load(handler, error -> listener.onNoAD(new AdError(4001, error)), () -> {
            adView.setVisibility(View.VISIBLE);
            adView.post(listener::onADExposure);
            listener.onADReceive();
        }, appId, posId);
    }

    public void destroy()
    {
        handler.removeCallbacksAndMessages(null);
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
    }

    private void close()
    {
        adView.setVisibility(View.GONE);
        listener.onADClosed();
    }
}
