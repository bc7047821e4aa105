/*
 * Nebulae offers no reward video. Both request methods send the start callback and then
 * immediately report failure with code -1, and showing always reports false.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import cn.briletia.core.listener.RewardListener

abstract class NebulaeProviderReward : NebulaeProviderNativeExpress() {
    override fun requestRewardAd(
        activity: Activity,
        adProviderType: String,
        id: String,
        alias: String,
        listener: RewardListener
    ) {
        callbackRewardStartRequest(adProviderType, alias, listener)
        // The failure follows the start in the same call, so the listener gets both before
        // requestRewardAd returns.
        callbackRewardFailed(adProviderType, alias, listener, -1, "星云没有激励视频")
    }

    override fun requestAndShowRewardAd(
        activity: Activity,
        adProviderType: String,
        id: String,
        alias: String,
        listener: RewardListener
    ) {
        callbackRewardStartRequest(adProviderType, alias, listener)
        callbackRewardFailed(adProviderType, alias, listener, -1, "星云没有激励视频")
    }

    /**
     * Always returns false, because no reward ad is ever loaded.
     */
    override fun showRewardAd(activity: Activity): Boolean {
        return false
    }
}
