/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad service is
 * not rebuilt here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot
{
    String codeId = null;
    float expressWidth = 0;
    float expressHeight = 0;
    int imageWidth = 640;
    int imageHeight = 100;

    public static class Builder
    {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId)
        {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support)
        {
            return this;
        }

        /**
         * Ignored: each load here gives exactly one ad, whatever count the TT SDK would allow.
         */
        public Builder setAdCount(int count)
        {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp)
        {
            slot.expressWidth = widthDp;
            slot.expressHeight = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height)
        {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public AdSlot build()
        {
            return slot;
        }
    }
}
