/*
 * Makes each request method here fail at once: it fires the start callback and then the failed
 * callback with code -1 and failedMsg, in the same call. The destroy and show methods do nothing,
 * and the show methods that return a result return false. nativeExpressAdIsBelongTheProvider
 * returns false, so no native ad object is ever matched to this provider.
 */
package cn.briletia.core.gdt.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.listener.InterListener
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.listener.SplashListener

/**
 * GDT provider (registered by GdtSetting). The SDK is set up, but no GDT ad type is served:
 * every request fails at once, so the helpers fall back to the other providers.
 */
open class GdtProvider : BaseAdProvider() {

    /**
     * One failure message shared by all the request methods.
     */
    private val failedMsg = "广点通没有此类广告"

    /**
     * adCount is ignored; the listener gets onAdFailed, never an empty ad list.
     */
    override fun getNativeExpressAdList(activity: Activity, adProviderType: String, alias: String, id: String, adCount: Int, listener: NativeExpressListener) {
        callbackNativeExpressStartRequest(adProviderType, alias, listener)
        callbackNativeExpressFailed(adProviderType, alias, listener, -1, failedMsg)
    }

    override fun destroyNativeExpressAd(adObject: Any) {}

    override fun nativeExpressAdIsBelongTheProvider(adObject: Any): Boolean = false

    /**
     * The container is left untouched, and showBannerAd does nothing either.
     */
    override fun loadBannerAd(activity: Activity, adProviderType: String, alias: String, id: String, container: ViewGroup, listener: BannerListener) {
        callbackBannerStartRequest(adProviderType, alias, listener)
        callbackBannerFailed(adProviderType, alias, listener, -1, failedMsg)
    }

    override fun destroyBannerAd() {}

    override fun showBannerAd(container: ViewGroup) {}

    override fun requestInterAd(activity: Activity, adProviderType: String, alias: String, id: String, listener: InterListener) {
        callbackFullVideoStartRequest(adProviderType, alias, listener)
        callbackFullVideoFailed(adProviderType, alias, listener, -1, failedMsg)
    }

    override fun showInterAd(activity: Activity) {}

    override fun destroyInterAd() {}

    override fun requestRewardAd(activity: Activity, adProviderType: String, id: String, alias: String, listener: RewardListener) {
        callbackRewardStartRequest(adProviderType, alias, listener)
        callbackRewardFailed(adProviderType, alias, listener, -1, failedMsg)
    }

    /**
     * Delegates to requestRewardAd, so the listener sees one start and one failure.
     */
    override fun requestAndShowRewardAd(activity: Activity, adProviderType: String, id: String, alias: String, listener: RewardListener) {
        requestRewardAd(activity, adProviderType, id, alias, listener)
    }

    override fun showRewardAd(activity: Activity): Boolean = false

    override fun showSplashAd(container: ViewGroup): Boolean = false

    override fun loadOnlySplashAd(activity: Activity, adProviderType: String, alias: String, id: String, cancel_shake: Boolean?, listener: SplashListener) {
        callbackSplashStartRequest(adProviderType, alias, listener)
        callbackSplashFailed(adProviderType, alias, listener, -1, failedMsg)
    }
}
