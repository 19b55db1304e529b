/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad service is
 * not rebuilt here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.bytedance.sdk.openadsdk;

/** Only the app ID matters to the stand-in; the other settings change nothing in a placeholder ad. */
public class TTAdConfig
{
    final String appId;

    private TTAdConfig(String appId)
    {
        this.appId = appId;
    }

    public static class Builder
    {
        private String appId = null;

        public Builder appId(String id)
        {
            appId = id;
            return this;
        }

        public Builder useTextureView(boolean use)
        {
            return this;
        }

        public Builder appName(String name)
        {
            return this;
        }

        public Builder titleBarTheme(int theme)
        {
            return this;
        }

        public Builder allowShowNotify(boolean allow)
        {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow)
        {
            return this;
        }

        public Builder debug(boolean debug)
        {
            return this;
        }

        public Builder directDownloadNetworkType(int... types)
        {
            return this;
        }

        public Builder supportMultiProcess(boolean support)
        {
            return this;
        }

        public TTAdConfig build()
        {
            return new TTAdConfig(appId);
        }
    }
}
