/* Stand-in for the Kuaishou ad SDK's com.kwad.sdk.api.KsScene, which no registry here serves: one ad request's settings. */
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.SplashAdExtraData;

public class KsScene {
    private final long posId;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder setBackUrl(String backUrl) {
            return this;
        }

        public Builder adNum(int adNum) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public Builder setSplashExtraData(SplashAdExtraData data) {
            return this;
        }

        /**
         * Only the position id survives; the other setters drop their values, unlike the SDK's
         * builder.
         */
        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
