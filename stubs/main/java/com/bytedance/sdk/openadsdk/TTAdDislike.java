/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad service is
 * not rebuilt here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike
{
    interface DislikeInteractionCallback
    {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
