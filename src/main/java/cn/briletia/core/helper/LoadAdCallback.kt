/*
 * Handles the result of an ad configuration request: a ConfigsGroup registers every SDK with a
 * loadable provider into the caller's ratio map and AdInterHelper's shared maps, then starts the
 * real load; any other result reports failure.
 */
package cn.briletia.core.helper

import android.app.Activity
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.listener.InterListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup

class LoadAdCallback(private val activity: Activity,
                     private val ratioMap: LinkedHashMap<String, Int>,
                     private val listener: InterListener?): (Any) -> Unit {
    override fun invoke(configsGroup: Any) {
        AdInterHelper.cancelConfigTimer()
        // The timer is cancelled first either way, and a result arriving after the configuration
        // timeout is dropped.
        if (AdInterHelper.configTimeout) return
        when (configsGroup) {
            is ConfigsGroup -> {
                AdInterHelper.mConfigsGroup = AConfigsGroup(configsGroup, false)
                configsGroup.forEach { adConfig ->
                    val provider =
                        AdProviderLoader.loadAdProvider(adConfig.sdk)
                    // SDKs without a loadable provider are skipped, so they get no weight, ID or
                    // provider entry.
                    if (provider != null) {
                        ratioMap[adConfig.sdk] = adConfig.weight
                        AdInterHelper.mInterAdId[adConfig.sdk] = adConfig.position
                        AdInterHelper.mProviderConfigsGroup[adConfig.sdk] =
                            provider
                    }
                }
                AdInterHelper.realLoad(activity, ratioMap, listener)
            }
            else -> {
                AdInterHelper.upInfoFail(AdInterHelper.mAdId)
                // Failure still stores an empty group, flagged true.
                AdInterHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败")
            }
        }
    }
}
