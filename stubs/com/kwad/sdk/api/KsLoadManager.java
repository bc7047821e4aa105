/* Stand-in for the Kuaishou ad SDK's com.kwad.sdk.api.KsLoadManager, which no registry here serves.
 * There is no ad server behind it: every load answers "no fill" through the listener's onError, on the main thread. */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class KsLoadManager {
    public static final int NO_FILL = 40003;

    KsLoadManager() {
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> adList);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> adList);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    public void loadNativeAd(final KsScene scene, final NativeAdListener listener) {
        post(scene, new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void loadInterstitialAd(final KsScene scene, final InterstitialAdListener listener) {
        post(scene, new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void loadConfigFeedAd(final KsScene scene, final FeedAdListener listener) {
        post(scene, new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        post(scene, new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        post(scene, new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    /**
     * Every load method ends here: the stub only logs the position id and posts onError with
     * NO_FILL, never onRequestResult or a load callback, where the SDK sends a real ad request and
     * can deliver ads.
     */
    private static void post(KsScene scene, Runnable answer) {
        Log.d("KsLoadManager", "no fill for position " + (scene == null ? "?" : String.valueOf(scene.getPosId())));
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
