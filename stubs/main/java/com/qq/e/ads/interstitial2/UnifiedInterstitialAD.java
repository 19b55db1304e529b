/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import stubs.AdPlaceholder;

/** An interstitial ad shown over the activity; its close word or close() hides it. */
public class UnifiedInterstitialAD
{
    private final String appId;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoOption videoOption = null;
    private int minVideoDuration = 0;
    private int maxVideoDuration = 0;
    private int videoPlayPolicy = 0;
    private boolean loaded = false;
    private Dialog dialog = null;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener)
    {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option)
    {
        videoOption = option;
    }

    /**
     * The video option, durations and play policy are only stored: this stub serves no video ad,
     * while the SDK applies them to video interstitials.
     */
    public void setMinVideoDuration(int seconds)
    {
        minVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds)
    {
        maxVideoDuration = seconds;
    }

    public void setVideoPlayPolicy(int policy)
    {
        videoPlayPolicy = policy;
    }

    public void loadAD()
    {
        AdPlaceholder.load(handler, error -> listener.onNoAD(new AdError(4001, error)), () -> {
            loaded = true;
            listener.onADReceive();
        }, appId, posId);
    }

    public void showAsPopupWindow(Activity activity)
    {
        if (!loaded || dialog != null)
            return;
        dialog = AdPlaceholder.popup(activity, AdPlaceholder.create(activity, "QQ 插屏广告", 0xFF283593,
                                                                    v -> listener.onADClicked(), "关闭", v -> close()));
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close()
    {
        if (dialog == null)
            return;
        dialog.dismiss();
        dialog = null;
        listener.onADClosed();
    }

    public void destroy()
    {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
        loaded = false;
    }
}
