/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.ads.banner2;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.POFactory;

/** Runs off the main thread: obtains the factory and posts the delegate's init to the main looper. */
class UnifiedBannerView$1
implements Runnable {
    final UnifiedBannerView this$0;
    final String val$appId;
    final String val$posId;
    final Point val$adSize;
    final UnifiedBannerADListener val$listener;
    final FrameLayout.LayoutParams val$containerParams;

    UnifiedBannerView$1(UnifiedBannerView view, String appId, String posId, Point adSize,
                        UnifiedBannerADListener listener, FrameLayout.LayoutParams containerParams) {
        this.this$0 = view;
        this.val$appId = appId;
        this.val$posId = posId;
        this.val$adSize = adSize;
        this.val$listener = listener;
        this.val$containerParams = containerParams;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new UnifiedBannerView$1$1(this, new POFactory()));
    }
}
