/*
 * Loads one KS reward video and holds it until showRewardAd plays it. requestRewardAd clears the
 * held ad, checks the id and asks KsSetting's manager to load a scene. On success it takes the
 * first ad, maps each KS event to the matching callback and only then stores it and reports it as
 * loaded. requestAndShowRewardAd only loads, and showRewardAd returns false while nothing is held.
 */
package cn.briletia.core.ks.provider

import android.app.Activity
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.manager.KsSetting
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsVideoPlayConfig

abstract class KsProviderReward : KsProviderNativeExpress() {

    private var mRewardVideoAd: KsRewardVideoAd? = null

    override fun requestRewardAd(
        activity: Activity,
        adProviderType: String,
        id: String,
        alias: String,
        listener: RewardListener
    ) {
        // Cleared first so that an ad from an earlier request can't be shown while this one loads
        // or after it fails.
        mRewardVideoAd = null
        // id为空的情况
        if (id.isEmpty()) {
            callbackRewardFailed(adProviderType, alias, listener, null, "请求id为空")
            return
        }
        callbackRewardStartRequest(adProviderType, alias, listener)
        // The id must parse as a Long. A non-numeric id throws here, after the start-request
        // callback has fired.
        val scene = KsScene.Builder(id.toLong())
            .setBackUrl("ksad://returnback")
            .build()
        // With mKsManager null the safe call skips the load, and no callback follows the
        // start-request one.
        KsSetting.mKsManager?.loadRewardVideoAd(scene, object : KsLoadManager.RewardVideoAdListener {
            override fun onError(code: Int, msg: String?) {
                callbackRewardFailed(adProviderType, alias, listener, code, msg)
            }

            override fun onRewardVideoAdLoad(adList: MutableList<KsRewardVideoAd>?) {
                val ad = adList?.firstOrNull()
                if (ad == null) {
                    callbackRewardFailed(adProviderType, alias, listener, null, "请求成功，但是返回的list为空")
                    return
                }
                ad.setRewardAdInteractionListener(object : KsRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdClicked() {
                        callbackRewardClicked(adProviderType, listener)
                    }

                    override fun onPageDismiss() {
                        // Dropped on dismissal, so a later showRewardAd returns false instead of
                        // replaying this ad.
                        mRewardVideoAd = null
                        callbackRewardClosed(adProviderType, listener)
                    }

                    override fun onVideoPlayError(code: Int, extra: Int) {
                        // The extra code becomes the failure text; for example, extra 0 gives "0".
                        callbackRewardFailed(adProviderType, alias, listener, code, extra.toString())
                    }

                    override fun onVideoPlayEnd() {
                        callbackRewardVideoComplete(adProviderType, listener)
                    }

                    override fun onVideoPlayStart() {
                        callbackRewardShow(adProviderType, listener)
                    }

                    override fun onRewardVerify() {
                        callbackRewardVerify(adProviderType, listener)
                    }
                })
                // Stored only after the listener is attached, so a shown ad always reports its
                // events.
                mRewardVideoAd = ad
                callbackRewardLoaded(adProviderType, alias, listener)
            }
        })
    }

    /**
     * The helper shows the ad of the provider it picks once loaded, so this only loads.
     */
    override fun requestAndShowRewardAd(
        activity: Activity,
        adProviderType: String,
        id: String,
        alias: String,
        listener: RewardListener
    ) {
        requestRewardAd(activity, adProviderType, id, alias, listener)
    }

    override fun showRewardAd(activity: Activity): Boolean {
        val ad = mRewardVideoAd ?: return false
        // The orientation is read from KsProvider.Reward.isShowLandscape at show time, not at load
        // time.
        ad.showRewardVideoAd(activity, KsVideoPlayConfig.Builder().showLandscape(KsProvider.Reward.isShowLandscape).build())
        return true
    }
}
