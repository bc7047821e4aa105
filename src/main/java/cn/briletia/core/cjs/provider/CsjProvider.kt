/*
 * Extends CsjProviderNativeExpress and keeps CSJ request settings in three mutable nested objects.
 * Reward and splash requests call the start helper and then the failed helper with code -1 within
 * the same call, and both show methods return false.
 */
package cn.briletia.core.cjs.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.listener.SplashListener
import com.bykv.vk.openvk.TTVfConstant

/**
 * CSJ provider (registered by CsjSetting). It serves banner, interstitial and native express ads;
 * reward and splash requests fail at once, so the helpers fall back to the other providers.
 */
open class CsjProvider : CsjProviderNativeExpress() {

    /**
     * The sizes are copied from NebulaeAdConfig when this object is first used, so setting
     * NebulaeAdConfig.Banner later does not change them; an unset size becomes 0f.
     */
    object Banner {
        var supportDeepLink = true
        /** dp */
        var expressViewAcceptedSizeWidth: Float = NebulaeAdConfig.Banner.width?.toFloat() ?: 0f
        var expressViewAcceptedSizeHeight: Float = NebulaeAdConfig.Banner.height?.toFloat() ?: 0f
    }

    object Inter {
        var supportDeepLink = true
        var expressViewAcceptedSizeWidth: Float = NebulaeAdConfig.Inter.width?.toFloat() ?: 0f
        /**
         * Unlike the width, the height is not taken from NebulaeAdConfig.Inter, which has no
         * height field.
         */
        var expressViewAcceptedSizeHeight: Float = 0f
        var orientation = 1
        var ritScenes: TTVfConstant.RitScenes? = null
    }

    object NativeExpress {
        var supportDeepLink = true
    }

    override fun requestRewardAd(activity: Activity, adProviderType: String, id: String, alias: String, listener: RewardListener) {
        callbackRewardStartRequest(adProviderType, alias, listener)
        callbackRewardFailed(adProviderType, alias, listener, -1, "穿山甲没有激励视频")
    }

    /**
     * Reuses requestRewardAd, so it fails the same way without showing anything.
     */
    override fun requestAndShowRewardAd(activity: Activity, adProviderType: String, id: String, alias: String, listener: RewardListener) {
        requestRewardAd(activity, adProviderType, id, alias, listener)
    }

    override fun showRewardAd(activity: Activity): Boolean = false

    override fun loadOnlySplashAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        id: String,
        cancel_shake: Boolean?,
        listener: SplashListener
    ) {
        callbackSplashStartRequest(adProviderType, alias, listener)
        callbackSplashFailed(adProviderType, alias, listener, -1, "穿山甲没有开屏广告")
    }

    override fun showSplashAd(container: ViewGroup): Boolean = false
}
