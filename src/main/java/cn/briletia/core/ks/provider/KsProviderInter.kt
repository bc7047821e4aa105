/*
 * Requests a Kuaishou interstitial ad, keeps the first result in interstitialAd, and routes its
 * interaction events to the base provider's full-video callbacks. The expected order is
 * requestInterAd, then showInterAd once the loaded callback has fired; while interstitialAd is
 * null, showInterAd does nothing. The field is filled by the load callback and cleared when the
 * ad's page is dismissed or when destroyInterAd runs. Orientation at show time comes from
 * KsProvider.FullVideo.isShowLandscape.
 */
package cn.briletia.core.ks.provider

import android.app.Activity

import cn.briletia.core.listener.InterListener
import cn.briletia.core.manager.KsSetting

import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsVideoPlayConfig

abstract class KsProviderInter : KsProviderBanner() {

    /**
     * Shared by the load callback, showInterAd, the dismiss handler and destroyInterAd; each new
     * load overwrites it.
     */
    var interstitialAd: KsInterstitialAd? = null

    /**
     * 请求广告
     * @param activity 上下文
     * @param adProviderType 服务商类型
     * @param alias 广告配置中的别名
     * @param id 广告位id
     * @param listener 回调接口
     */
    override fun requestInterAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        id: String,
        listener: InterListener
    ) {
        // id为空的情况
        if (id.isEmpty()) {
            // Interstitial results go through the full-video callbacks, so listeners see this
            // format as a full-video ad.
            callbackFullVideoFailed(
                adProviderType,
                alias,
                listener,
                null,
                "请求id为空"
            )
            return
        }
        // 通知开始请求广告了
        callbackFullVideoStartRequest(adProviderType, alias, listener)
        // 描述请求的场景
        val scene = KsScene.Builder(id.toLong())
            .setBackUrl("ksad://returnback")
            .build()

        // 开始加载广告
        KsSetting.mKsManager?.loadInterstitialAd(
            scene,
            object : KsLoadManager.InterstitialAdListener {
                // 请求成功
                override fun onInterstitialAdLoad(list: MutableList<KsInterstitialAd>?) {
                    // A null and an empty list are both failures, reported with no code.
                    if (list.isNullOrEmpty()) {
                        callbackFullVideoFailed(
                            adProviderType,
                            alias,
                            listener,
                            null,
                            "返回的广告为空"
                        )
                        return
                    }
                    // Only the first ad is kept, and any others are ignored. The list comes from
                    // the SDK, so the element is checked for null before use.
                    interstitialAd = list[0]
                    if (interstitialAd == null) {
                        callbackFullVideoFailed(
                            adProviderType,
                            alias,
                            listener,
                            null,
                            "请求到的广告为空"
                        )
                        return
                    }
                    // 加载成功回调
                    callbackFullVideoLoaded(adProviderType, alias, listener)
                    // The interaction listener is attached after loaded is reported, and it must
                    // be in place before the ad is shown to receive its events.
                    interstitialAd?.setAdInteractionListener(object: KsInterstitialAd.AdInteractionListener{
                        override fun onAdClicked() {
                            // 点击回调
                            callbackFullVideoClicked(adProviderType, listener)
                        }
                        override fun onAdShow() {
                            // 曝光
                            callbackFullVideoShow(adProviderType, listener)
                        }
                        // This event is not forwarded; closing is reported from onPageDismiss
                        // instead.
                        override fun onAdClosed() {

                        }
                        override fun onPageDismiss() {
                            // 页面关闭
                            interstitialAd = null // 关闭后清除引用
                            callbackFullVideoClosed(adProviderType, listener)
                        }

                        // The extra value is passed as the failure message, for example extra 3
                        // becomes the text "3".
                        override fun onVideoPlayError(code: Int, extra: Int) {
                            // 错误回调
                            callbackFullVideoFailed(
                                adProviderType, alias, listener, code, extra.toString()
                            )
                        }

                        override fun onVideoPlayEnd() {
                            // 视频播放完毕
                            callbackFullVideoComplete(adProviderType, listener)
                        }

                        // Play start is not forwarded to the listener.
                        override fun onVideoPlayStart() {


                        }

                        // Skipping is not forwarded; the page dismiss that follows still reports
                        // closing.
                        override fun onSkippedAd() {


                        }
                    })
                }
                // The SDK may give a null message, which is passed on unchanged.
                override fun onError(code: Int, msg: String?) {
                    // 错误回调
                    callbackFullVideoFailed(adProviderType, alias, listener, code, msg)

                }
                // The reported ad count is not used.
                override fun onRequestResult(adNumber: Int) {
                }
            }
        )
    }

    override fun showInterAd(activity: Activity) {
        // The orientation is read at show time, so changing the flag after loading still affects
        // the next show.
        val builder = KsVideoPlayConfig.Builder()
            .showLandscape(KsProvider.FullVideo.isShowLandscape)
        interstitialAd?.showInterstitialAd(activity, builder.build())
    }

    override fun destroyInterAd() {
        // Only the reference is dropped; nothing is called on the ad itself.
        interstitialAd = null
    }

}
