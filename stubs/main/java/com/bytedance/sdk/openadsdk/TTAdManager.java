/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad service is
 * not rebuilt here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager
{
    public TTAdNative createAdNative(Context context)
    {
        return new TTAdNative(context);
    }
}
