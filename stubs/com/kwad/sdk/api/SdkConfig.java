/* Stand-in for the Kuaishou ad SDK's com.kwad.sdk.api.SdkConfig, which no registry here serves: the init settings. */
package com.kwad.sdk.api;

public class SdkConfig {
    private final String appId;

    private SdkConfig(Builder b) {
        appId = b.appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        /**
         * This stub keeps only appId and drops these other settings, which the real builder keeps
         * for the SDK's init.
         */
        public Builder customController(KsCustomController controller) {
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
