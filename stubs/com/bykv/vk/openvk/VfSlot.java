/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.VfSlot, which no registry here serves: one ad request's settings. */
package com.bykv.vk.openvk;

/**
 * Each setter here drops its argument, so the slot carries no settings, unlike the SDK's builder,
 * which keeps them.
 */
public class VfSlot {
    private VfSlot() {
    }

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public VfSlot build() {
            return new VfSlot();
        }
    }
}
