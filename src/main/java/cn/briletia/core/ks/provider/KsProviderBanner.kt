/*
 * Loads one Kuaishou native ad for a banner slot, builds a View from it with KsBannerAdFactory,
 * and later places that View in a container. loadBannerAd reports the request's start, failure or
 * load through the base provider's banner callbacks, and stores the built View in adView.
 * showBannerAd reads that field, so it only shows an ad after a load has delivered one; otherwise
 * it just empties the container. destroyBannerAd drops the stored View.
 */
package cn.briletia.core.ks.provider

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.ks.view.KsBannerAdFactory
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.manager.KsSetting

import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene

/**
 * Subclasses inherit banner loading from here and add the other ad formats on top.
 */
abstract class KsProviderBanner : BaseAdProvider() {

    // 广告View
    private var adView: View? = null

    /**
     * The id must be non-empty and parse as a Long, since it is passed through toLong as the
     * placement id.
     */
    override fun loadBannerAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        id: String,
        container: ViewGroup,
        listener: BannerListener
    ) {
        // id为空的情况
        if (id.isEmpty()) {
            // An empty id fails at once, so the listener gets a failure without any start-request
            // callback.
            callbackBannerFailed(adProviderType, alias, listener, null, "请求id为空")
            return
        }
        // 通知开始请求广告了
        callbackBannerStartRequest(adProviderType, alias, listener)
        // 描述请求的场景
        val scene = KsScene.Builder(id.toLong())
            .setBackUrl("ksad://returnback")
            .adNum(1)
            .build()
        // 开始加载广告
        KsSetting.mKsManager?.loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
            // 错误回调
            override fun onError(code: Int, msg: String) {
                callbackBannerFailed(adProviderType, alias, listener, code, msg)
            }
            // 请求成功
            override fun onNativeAdLoad(adList: MutableList<KsNativeAd>?) {
                // A null list and an empty list are both reported as failure, with no error code.
                if (adList.isNullOrEmpty()) {
                    callbackBannerFailed(
                        adProviderType,
                        alias,
                        listener,
                        null,
                        "请求成功，但是返回的list为空"
                    )
                    return
                }
                // Loaded is reported as soon as the list arrives, before the View is built from
                // it.
                callbackBannerLoaded(adProviderType, alias, listener)
                // 根据provider生成广告View
                adView = KsBannerAdFactory.getAdView(
                    activity, adList, adProviderType,
                    object : BannerListener {
                        // 点击
                        override fun onAdClicked(providerType: String) {
                            super.onAdClicked(providerType)
                            callbackBannerClicked(adProviderType, listener)
                        }
                        // 关闭
                        override fun onAdClose(providerType: String) {
                            super.onAdClose(providerType)
                            // Closing empties the container given to loadBannerAd, which may
                            // differ from the one later passed to showBannerAd.
                            container.removeAllViews()
                            callbackBannerClosed(adProviderType, listener)
                        }
                        // 曝光
                        override fun onAdExpose(providerType: String) {
                            super.onAdExpose(providerType)
                            callbackBannerExpose(adProviderType, listener)
                        }
                        // 广告加载成功
                        override fun onAdLoaded(providerType: String) {
                            super.onAdLoaded(providerType)
                            callbackBannerLoaded(adProviderType, alias, listener)
                        }

                    }
                )
            }
        })
    }

    /**
     * 展示广告
     */
    override fun showBannerAd(container: ViewGroup) {
        // 移除所有的子View
        container.removeAllViews()
        // 添加到父容器
        adView?.let {
            // 必须先移除自己 否则无法添加
            (it.parent as? ViewGroup)?.removeAllViews()
            // The container was emptied above, so it ends up holding only this ad's View.
            container.addView(adView)
        }
    }

    /**
     * 销毁广告
     */
    override fun destroyBannerAd() {
        // Only the reference is cleared; a View already added to a container stays there.
        adView = null
    }

}
