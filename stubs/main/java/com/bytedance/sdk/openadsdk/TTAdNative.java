/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad service is
 * not rebuilt here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import stubs.AdPlaceholder;

/** Loads ads; each load answers on the main looper. */
public class TTAdNative
{
    public interface SplashAdListener
    {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener
    {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private static final int ERROR_INVALID_ID = 40006;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context)
    {
        this.context = context;
    }

    /**
     * timeout is ignored and onTimeout is never called, unlike the TT SDK, which calls it when a
     * load runs past the timeout.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout)
    {
        AdPlaceholder.load(handler, error -> listener.onError(ERROR_INVALID_ID, error),
                           () -> listener.onSplashAdLoad(new TTSplashAd(context)), TTAdSdk.getAppId(), slot.codeId);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener)
    {
        loadExpressAd(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener)
    {
        loadExpressAd(slot, listener, true);
    }

    private void loadExpressAd(AdSlot slot, NativeExpressAdListener listener, boolean interstitial)
    {
        AdPlaceholder.load(handler, error -> listener.onError(ERROR_INVALID_ID, error),
                           () -> listener.onNativeExpressAdLoad(Collections.singletonList(
                                   new TTNativeExpressAd(context, slot, interstitial))),
                           TTAdSdk.getAppId(), slot.codeId);
    }
}
