/*
 * Reward video events added to BaseListener, with separate show and expose callbacks plus a reward
 * callback. Each callback receives the provider type and defaults to doing nothing.
 */
package cn.briletia.core.listener

interface RewardListener : BaseListener {

    fun onAdLoaded(providerType: String) {}

    fun onAdClicked(providerType: String) {}

    fun onAdShow(providerType: String) {}

    fun onAdExpose(providerType: String) {}

    fun onAdClose(providerType: String) {}

    fun onAdVideoCached(providerType: String) {}

    fun onAdVideoComplete(providerType: String) {}

    /**
     * The user earned the reward.
     */
    fun onAdRewardVerify(providerType: String) {}
}
