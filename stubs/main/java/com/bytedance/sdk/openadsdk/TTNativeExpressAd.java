/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad service is
 * not rebuilt here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import stubs.AdPlaceholder;

/**
 * A banner or interstitial express ad. render() builds its view at the size the slot accepts; a banner's
 * corner word is the dislike action, an interstitial's closes it.
 */
public class TTNativeExpressAd
{
    public interface ExpressAdInteractionListener
    {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener
    {
        void onAdDismiss();
    }

    private static final int INTERACTION_TYPE_BROWSER = 2;
    private final Context context;
    private final AdSlot slot;
    private final boolean interstitial;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener = null;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback = null;
    private int slideIntervalTime = 0;
    private View adView = null;
    private Dialog dialog = null;

    TTNativeExpressAd(Context context, AdSlot slot, boolean interstitial)
    {
        this.context = context;
        this.slot = slot;
        this.interstitial = interstitial;
    }

    /**
     * The interval is only stored: this stub never rotates the banner, whereas the SDK uses it as
     * the carousel interval for banner express ads.
     */
    public void setSlideIntervalTime(int millis)
    {
        slideIntervalTime = millis;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener interactionListener)
    {
        listener = interactionListener;
    }

    /**
     * The activity is ignored and no dislike dialog is shown, unlike the SDK; the callback is
     * reached only from the banner's corner word, with a fixed choice.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback)
    {
        dislikeCallback = callback;
    }

    public void render()
    {
        handler.post(() -> {
            if (listener == null)
                return;
            float width = slot.expressWidth;
            float height = slot.expressHeight > 0 ? slot.expressHeight : width * slot.imageHeight / slot.imageWidth;
            float density = context.getResources().getDisplayMetrics().density;
            adView = AdPlaceholder.create(context, interstitial ? "TT 插屏广告" : "TT 横幅广告",
                                          interstitial ? 0xFF4E342E : 0xFFAD1457, this::click,
                                          interstitial ? "关闭" : "不喜欢", v -> corner());
            adView.setLayoutParams(new ViewGroup.LayoutParams((int) (width * density), (int) (height * density)));
            adView.post(() -> {
                if (listener != null)
                    listener.onAdShow(adView, INTERACTION_TYPE_BROWSER);
            });
            listener.onRenderSuccess(adView, width, height);
        });
    }

    public void showInteractionExpressAd(Activity activity)
    {
        if (adView != null && dialog == null)
            dialog = AdPlaceholder.popup(activity, adView);
    }

    public void destroy()
    {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
        listener = null;
        dislikeCallback = null;
    }

    private void click(View view)
    {
        if (listener != null)
            listener.onAdClicked(view, INTERACTION_TYPE_BROWSER);
    }

    private void corner()
    {
        if (!interstitial)
        {
            if (dislikeCallback != null)
                dislikeCallback.onSelected(0, "不感兴趣");
            return;
        }
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
        if (listener instanceof AdInteractionListener)
            ((AdInteractionListener) listener).onAdDismiss();
    }
}
