/*
 * Handles the configuration result for an interstitial request by filling the shared AdInterHelper
 * state and then loading. A ConfigsGroup result records each loadable provider's weight, position
 * and provider object, then hands over to realLoad. Any other result records a failure and ends
 * the request through onAdFailedAll.
 */
package cn.briletia.core.helper

import android.app.Activity

import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.listener.InterListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup

/**
 * 配置数据返回处理
 */
internal class InterConfigCallback(
 private val activity: Activity,
 private val ratioMap: LinkedHashMap<String, Int>,
 private val listener: InterListener?
) : Function1<Any, Unit> {

    /**
     * The config timer is cancelled first, and a result that arrives after configTimeout was set
     * is dropped.
     */
    override fun invoke(configsGroup: Any) {
        //取消超时定时器
        AdInterHelper.cancelConfigTimer()
        if (AdInterHelper.configTimeout) return
        if (configsGroup is ConfigsGroup) {
            AdInterHelper.mConfigsGroup =AConfigsGroup(configsGroup, false)
            configsGroup.forEach {
                // An entry whose sdk gets no provider from loadAdProvider is left out of ratioMap,
                // mInterAdId and mProviderConfigsGroup alike.
                AdProviderLoader.loadAdProvider(it.sdk)?.apply {
                    ratioMap[it.sdk] = it.weight
                    AdInterHelper.mInterAdId[it.sdk] = it.position
                    AdInterHelper.mProviderConfigsGroup[it.sdk] = this
                }
            }
            AdInterHelper.realLoad(activity, ratioMap, listener)

        } else {
            AdInterHelper.upInfoFail(AdInterHelper.mAdId)
            // On failure an empty group flagged true replaces mConfigsGroup.
            AdInterHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
            listener?.onAdFailedAll("请求失败")
        }
    }

}
