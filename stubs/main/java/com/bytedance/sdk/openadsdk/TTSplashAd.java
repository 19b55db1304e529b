/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad service is
 * not rebuilt here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import stubs.AdPlaceholder;

/** A splash ad that times over 5 seconds after it is shown; its skip word ends it at once. */
public class TTSplashAd
{
    public interface AdInteractionListener
    {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    /** The ad opens a page in the browser; 4 would be a direct download. */
    private static final int INTERACTION_TYPE_BROWSER = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View splashView;
    private AdInteractionListener listener = null;
    private boolean over = false;

    TTSplashAd(Context context)
    {
        splashView = AdPlaceholder.create(context, "TT 开屏广告", 0xFFE65100, this::click, "跳过", v -> end(true));
        splashView.post(() -> {
            if (listener != null)
                listener.onAdShow(splashView, INTERACTION_TYPE_BROWSER);
            handler.postDelayed(() -> end(false), 5000);
        });
    }

    public View getSplashView()
    {
        return splashView;
    }

    public int getInteractionType()
    {
        return INTERACTION_TYPE_BROWSER;
    }

    public void setSplashInteractionListener(AdInteractionListener interactionListener)
    {
        listener = interactionListener;
    }

    private void click(View view)
    {
        if (listener != null)
            listener.onAdClicked(view, INTERACTION_TYPE_BROWSER);
    }

    private void end(boolean skipped)
    {
        if (over || listener == null)
            return;
        over = true;
        handler.removeCallbacksAndMessages(null);
        if (skipped)
            listener.onAdSkip();
        else
            listener.onAdTimeOver();
    }
}
