/*
 * Declares the contract each ad network adapter implements: load, show and destroy calls for
 * native express, banner, interstitial, rewarded video and splash ads, with results reported
 * through the matching listener. The banner, interstitial, reward and splash show calls take no ad
 * handle, so an implementation must keep the loaded ad between load and show. Native express ads
 * are passed around as untyped objects, and nativeExpressAdIsBelongTheProvider lets a caller find
 * which provider owns one.
 */
package cn.briletia.core.base.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.listener.InterListener
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.listener.SplashListener

/**
 * Both reward methods take id before alias, unlike the other loaders, so callers must pass
 * arguments in that order.
 */
interface IAdProvider {

    /**
     * 加载原生模板广告
     */
    fun getNativeExpressAdList(activity: Activity, adProviderType:String, alias: String, id: String, adCount: Int, listener: NativeExpressListener)

    /**
     * 销毁原生模板广告
     */
    fun destroyNativeExpressAd(adObject: Any)

    /**
     *  判断原生模板广告是否属于当前的provider
     */
    fun nativeExpressAdIsBelongTheProvider(adObject:Any):Boolean

    /**
     * 加载横幅广告
     */
    fun loadBannerAd(activity: Activity, adProviderType:String,alias: String, id: String, container: ViewGroup, listener: BannerListener)

    /**
     * 关闭横幅广告
     */
    fun destroyBannerAd()

    /**
     * 展示横幅广告
     */
    fun showBannerAd(container: ViewGroup)

    /**
     * 加载插屏广告
     */
    fun requestInterAd(activity: Activity,adProviderType:String, alias: String, id: String,listener: InterListener)

    /**
     * 展示插屏广告
     */
    fun showInterAd(activity: Activity)

    /**
     * 关闭插屏广告
     */
    fun destroyInterAd()

    /**
     * 加载激励视频广告
     */
    fun requestRewardAd(activity: Activity, adProviderType:String,id: String,alias:String, listener: RewardListener)

    /**
     * 请求并显示激励视频广告
     */
    fun requestAndShowRewardAd(activity: Activity, adProviderType:String, id: String, alias: String,listener: RewardListener)

    /**
     * 展示激励视频广告
     */
    fun showRewardAd(activity: Activity): Boolean


    /**
     * 展示开屏广告
     */
    fun showSplashAd(container: ViewGroup):Boolean

    /**
     * 加载开屏广告
     */
    fun loadOnlySplashAd(
        activity: Activity,
        adProviderType:String,
        alias: String,
        id: String,
        cancel_shake: Boolean?,
        listener: SplashListener
    )

}
