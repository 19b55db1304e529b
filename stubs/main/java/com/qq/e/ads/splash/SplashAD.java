/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import stubs.AdPlaceholder;

/** A splash ad with a 5-second countdown; its skip word dismisses it at once. */
public class SplashAD
{
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft = 5;
    private boolean dismissed = false;

    /**
     * fetchDelay is ignored here, unlike the QQ SDK, where it bounds how long the fetch may take.
     */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener,
                    int fetchDelay)
    {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container)
    {
        AdPlaceholder.load(handler, error -> listener.onNoAD(new AdError(4001, error)), () -> {
            container.removeAllViews();
            container.addView(AdPlaceholder.create(activity, "QQ 开屏广告", 0xFF1565C0, v -> listener.onADClicked(),
                                                   "跳过", v -> dismiss()),
                              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
            listener.onADPresent();
            listener.onADExposure();
            handler.postDelayed(this::tick, 1000);
        }, appId, posId);
    }

    private void tick()
    {
        --secondsLeft;
        listener.onADTick(secondsLeft * 1000L);
        if (secondsLeft > 0)
            handler.postDelayed(this::tick, 1000);
        else
            dismiss();
    }

    private void dismiss()
    {
        if (dismissed)
            return;
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
