/*
 * Gives each provider shared helpers that pass one ad event on to a listener. The start-request,
 * loaded and failed helpers for banner, interstitial, native express, reward and splash take an
 * alias and write a log line through Dog before calling the listener. The other helpers only
 * forward the event. CsjProvider and GdtProvider call a start helper and then a failed helper for
 * the ad kinds they do not serve.
 */
package cn.briletia.core.base.provider

import cn.briletia.core.listener.BannerListener
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.listener.InterListener
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.gumpert.common.utils.Dog

/**
 * Base of every provider. Providers are made by reflection (AdProviderLoader), so they need a no-arg constructor.
 * The callback helpers pass SDK events on to the helper's listener and log them.
 */
abstract class BaseAdProvider : IAdProvider {

    /**
     * Failures log at error level with both the code and the message, while listeners get only the
     * message. For example, code -1 with a message gives one error line and onAdFailed(type,
     * message).
     */
    private fun logFailed(adProviderType: String, alias: String, errorCode: Int?, errorMsg: String?) {
        Dog.e("$adProviderType $alias 请求失败 code:$errorCode msg:$errorMsg")
    }

    // Banner
    fun callbackBannerStartRequest(adProviderType: String, alias: String, listener: BannerListener) {
        Dog.i("$adProviderType $alias 开始请求Banner")
        // The listener hears only the provider type; the alias appears only in the log.
        listener.onAdStartRequest(adProviderType)
    }

    fun callbackBannerLoaded(adProviderType: String, alias: String, listener: BannerListener) {
        Dog.i("$adProviderType $alias Banner加载成功")
        listener.onAdLoaded(adProviderType)
    }

    fun callbackBannerFailed(adProviderType: String, alias: String, listener: BannerListener, errorCode: Int?, errorMsg: String?) {
        logFailed(adProviderType, alias, errorCode, errorMsg)
        listener.onAdFailed(adProviderType, errorMsg)
    }

    /**
     * The click, expose and close helpers take no alias and log nothing, so only request, load and
     * failure appear in the log for banners.
     */
    fun callbackBannerClicked(adProviderType: String, listener: BannerListener) = listener.onAdClicked(adProviderType)

    fun callbackBannerExpose(adProviderType: String, listener: BannerListener) = listener.onAdExpose(adProviderType)

    fun callbackBannerClosed(adProviderType: String, listener: BannerListener) = listener.onAdClose(adProviderType)

    // Interstitial / full screen video
    fun callbackFullVideoStartRequest(adProviderType: String, alias: String, listener: InterListener) {
        Dog.i("$adProviderType $alias 开始请求插屏")
        listener.onAdStartRequest(adProviderType)
    }

    /**
     * Interstitial events use the FullVideo names but go to an InterListener.
     */
    fun callbackFullVideoLoaded(adProviderType: String, alias: String, listener: InterListener) {
        Dog.i("$adProviderType $alias 插屏加载成功")
        listener.onAdLoaded(adProviderType)
    }

    fun callbackFullVideoFailed(adProviderType: String, alias: String, listener: InterListener, errorCode: Int?, errorMsg: String?) {
        logFailed(adProviderType, alias, errorCode, errorMsg)
        listener.onAdFailed(adProviderType, errorMsg)
    }

    fun callbackFullVideoShow(adProviderType: String, listener: InterListener) = listener.onAdShow(adProviderType)

    fun callbackFullVideoClicked(adProviderType: String, listener: InterListener) = listener.onAdClicked(adProviderType)

    fun callbackFullVideoComplete(adProviderType: String, listener: InterListener) = listener.onAdVideoComplete(adProviderType)

    fun callbackFullVideoClosed(adProviderType: String, listener: InterListener) = listener.onAdClose(adProviderType)

    fun callbackFullVideoCached(adProviderType: String, listener: InterListener) = listener.onAdVideoCached(adProviderType)

    // Native express
    fun callbackNativeExpressStartRequest(adProviderType: String, alias: String, listener: NativeExpressListener) {
        // Native express has no plain loaded helper; callbackNativeExpressLoaded below delivers
        // the ads along with the load event.
        Dog.i("$adProviderType $alias 开始请求信息流")
        listener.onAdStartRequest(adProviderType)
    }

    fun callbackNativeExpressFailed(adProviderType: String, alias: String, listener: NativeExpressListener, errorCode: Int?, errorMsg: String?) {
        logFailed(adProviderType, alias, errorCode, errorMsg)
        listener.onAdFailed(adProviderType, errorMsg)
    }

    /**
     * Wraps each SDK ad object in a NebulaeNativeAd for the listener.
     */
    fun callbackNativeExpressLoaded(adProviderType: String, alias: String, listener: NativeExpressListener, adList: List<Any>) {
        // The log line includes how many ad objects arrived; an empty list still reaches
        // onNativeAdLoaded as an empty list.
        Dog.i("$adProviderType $alias 信息流加载成功 ${adList.size}")
        // Each wrapper stores the provider type next to the SDK object, and toMutableList hands
        // the listener a new list apart from adList.
        listener.onNativeAdLoaded(adProviderType, adList.map { NebulaeNativeAd(it, adProviderType) }.toMutableList())
    }

    /**
     * Per-ad events pass the NebulaeNativeAd wrapper as well as the type, so the listener learns
     * which ad of a loaded list the event concerns.
     */
    fun callbackNativeExpressClicked(adProviderType: String, adObject: NebulaeNativeAd, listener: NativeExpressListener) =
        listener.onAdClicked(adProviderType, adObject)

    fun callbackNativeExpressShow(adProviderType: String, adObject: NebulaeNativeAd, listener: NativeExpressListener) =
        listener.onAdShow(adProviderType, adObject)

    fun callbackNativeExpressClosed(adProviderType: String, adObject: NebulaeNativeAd, listener: NativeExpressListener) =
        listener.onAdClosed(adProviderType, adObject)

    fun callbackNativeExpressRenderSuccess(adProviderType: String, adObject: NebulaeNativeAd, listener: NativeExpressListener) =
        listener.onAdRenderSuccess(adProviderType, adObject)

    fun callbackNativeExpressRenderFail(adProviderType: String, adObject: NebulaeNativeAd, listener: NativeExpressListener) =
        listener.onAdRenderFail(adProviderType, adObject)

    // Reward
    fun callbackRewardStartRequest(adProviderType: String, alias: String, listener: RewardListener) {
        // Reward requests follow the same start, loaded and failed logging pattern as the other
        // kinds.
        Dog.i("$adProviderType $alias 开始请求激励视频")
        listener.onAdStartRequest(adProviderType)
    }

    fun callbackRewardLoaded(adProviderType: String, alias: String, listener: RewardListener) {
        Dog.i("$adProviderType $alias 激励视频加载成功")
        listener.onAdLoaded(adProviderType)
    }

    fun callbackRewardFailed(adProviderType: String, alias: String, listener: RewardListener, errorCode: Int?, errorMsg: String?) {
        logFailed(adProviderType, alias, errorCode, errorMsg)
        listener.onAdFailed(adProviderType, errorMsg)
    }

    fun callbackRewardShow(adProviderType: String, listener: RewardListener) = listener.onAdShow(adProviderType)

    fun callbackRewardClicked(adProviderType: String, listener: RewardListener) = listener.onAdClicked(adProviderType)

    /**
     * Reward verification is forwarded as its own event, apart from video completion.
     */
    fun callbackRewardVerify(adProviderType: String, listener: RewardListener) = listener.onAdRewardVerify(adProviderType)

    fun callbackRewardVideoComplete(adProviderType: String, listener: RewardListener) = listener.onAdVideoComplete(adProviderType)

    fun callbackRewardClosed(adProviderType: String, listener: RewardListener) = listener.onAdClose(adProviderType)

    // Splash
    fun callbackSplashStartRequest(adProviderType: String, alias: String, listener: SplashListener) {
        Dog.i("$adProviderType $alias 开始请求开屏")
        listener.onAdStartRequest(adProviderType)
    }

    fun callbackSplashLoaded(adProviderType: String, alias: String, listener: SplashListener) {
        Dog.i("$adProviderType $alias 开屏加载成功")
        listener.onAdLoaded(adProviderType)
    }

    fun callbackSplashFailed(adProviderType: String, alias: String, listener: SplashListener, errorCode: Int?, errorMsg: String?) {
        logFailed(adProviderType, alias, errorCode, errorMsg)
        listener.onAdFailed(adProviderType, errorMsg)
    }

    fun callbackSplashClicked(adProviderType: String, listener: SplashListener) = listener.onAdClicked(adProviderType)

    /**
     * Splash reports exposure and dismissal where the other kinds use show or expose and close.
     */
    fun callbackSplashExposure(adProviderType: String, listener: SplashListener) = listener.onAdExposure(adProviderType)

    fun callbackSplashDismiss(adProviderType: String, listener: SplashListener) = listener.onAdDismissed(adProviderType)

    // Download
    fun callbackStartDownload(adProviderType: String, listener: BaseListener) = listener.onStartDownload(adProviderType)

    /**
     * The download and install helpers take a BaseListener rather than a kind-specific listener.
     */
    fun callbackFinishDownload(adProviderType: String, listener: BaseListener) = listener.onFinishDownload(adProviderType)

    fun callbackFinishInstall(adProviderType: String, listener: BaseListener) = listener.onFinishInstall(adProviderType)
}
