/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad service is
 * not rebuilt here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk
{
    private static TTAdConfig config = null;
    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig adConfig)
    {
        config = adConfig;
    }

    public static TTAdManager getAdManager()
    {
        return adManager;
    }

    static String getAppId()
    {
        return config == null ? null : config.appId;
    }
}
