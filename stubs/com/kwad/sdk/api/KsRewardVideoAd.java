/* Stand-in for the Kuaishou ad SDK's com.kwad.sdk.api.KsRewardVideoAd (a loaded rewarded video), which no registry here
 * serves. The stand-in SDK never fills a request, so nothing implements it. */
package com.kwad.sdk.api;

import android.app.Activity;

public interface KsRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity, KsVideoPlayConfig config);

    interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }
}
