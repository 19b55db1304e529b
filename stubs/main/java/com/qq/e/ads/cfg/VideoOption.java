/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.ads.cfg;

public class VideoOption
{
    private final boolean autoPlayMuted;
    private final int autoPlayPolicy;
    private final boolean detailPageMuted;

    private VideoOption(Builder builder)
    {
        autoPlayMuted = builder.autoPlayMuted;
        autoPlayPolicy = builder.autoPlayPolicy;
        detailPageMuted = builder.detailPageMuted;
    }

    public static class Builder
    {
        private boolean autoPlayMuted = true;
        private int autoPlayPolicy = 0;
        private boolean detailPageMuted = false;

        public Builder setAutoPlayMuted(boolean muted)
        {
            autoPlayMuted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(int policy)
        {
            autoPlayPolicy = policy;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted)
        {
            detailPageMuted = muted;
            return this;
        }

        public VideoOption build()
        {
            return new VideoOption(this);
        }
    }
}
