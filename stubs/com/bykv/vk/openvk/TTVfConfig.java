/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTVfConfig, which no registry here serves: the init settings. */
package com.bykv.vk.openvk;

public class TTVfConfig {
    private final String appId;

    private TTVfConfig(Builder b) {
        appId = b.appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Every setter from here to customController ignores its argument and just returns the
         * builder, so the built config keeps only the app id, unlike the SDK's builder, which
         * records each setting.
         */
        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        public Builder themeStatus(int status) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder paid(boolean paid) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder data(String data) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTVfConfig build() {
            return new TTVfConfig(this);
        }
    }
}
