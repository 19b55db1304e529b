/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.UnifiedBannerDelegate;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The banner view. Its delegate is built off the main thread (UnifiedBannerView$1) and joined on the
 * main thread (UnifiedBannerView$1$1); loadAD calls made before that are counted and replayed then.
 * This class holds no anonymous class: javac would name it UnifiedBannerView$1 too.
 */
public class UnifiedBannerView extends FrameLayout
{
    UnifiedBannerDelegate delegate = null;
    Object downConfirmPolicy = null;
    int refreshInterval = 30;
    Object loadAdParams = null;
    final AtomicInteger pendingLoadCount = new AtomicInteger();
    private boolean ready = false;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener)
    {
        super(activity);
        Point adSize = new Point(LayoutParams.MATCH_PARENT,
                                 (int) (50 * activity.getResources().getDisplayMetrics().density));
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        new Thread(new UnifiedBannerView$1(this, appId, posId, adSize, listener, containerParams)).start();
    }

    public void setDownConfirmPolicy(Object policy)
    {
        downConfirmPolicy = policy;
    }

    /**
     * This is only stored; the stub never reloads the banner, unlike the QQ SDK, which refreshes
     * it on this interval.
     */
    public void setRefresh(int seconds)
    {
        refreshInterval = seconds;
    }

    public void setLoadAdParams(Object params)
    {
        loadAdParams = params;
    }

    public void loadAD()
    {
        if (!ready)
            pendingLoadCount.incrementAndGet();
        else if (delegate != null)
            delegate.loadAD();
    }

    public void destroy()
    {
        if (delegate != null)
            delegate.destroy();
        delegate = null;
    }

    static void access$2500(UnifiedBannerView view, boolean ready)
    {
        view.ready = ready;
    }

    static void access$2400(UnifiedBannerView view, LayoutParams containerParams, Point adSize)
    {
        view.addView(view.delegate.getAdView(), containerParams);
    }
}
