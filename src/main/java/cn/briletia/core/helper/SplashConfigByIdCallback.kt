/*
 * Handles the splash config result. A late result is dropped. A ConfigsGroup keeps only entries
 * whose sdk has a loadable provider, stores their weight, position and provider keyed by sdk, then
 * starts realLoad. Any other value is reported as a failure.
 */
package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.AdConfig
import cn.briletia.core.nebulae.model.bean.ConfigsGroup

internal class SplashConfigByIdCallback(
    private val activity: Activity,
    private val ratioMap: LinkedHashMap<String, Int>,
    private val container: ViewGroup,
    private val listener: SplashListener?,
) : ((Any)->Unit) {

    override fun invoke(result: Any) {
        // The timer is cancelled before the timeout check, so it stops even when this result is
        // dropped.
        AdSplashHelper.cancelConfigTimer()
        // the config request already timed out, the result is ignored
        if (AdSplashHelper.configTimeout){
            return
        }
        if (result is ConfigsGroup) {
            AdSplashHelper.mConfigsGroup = AConfigsGroup(result, false)
            result.forEach {
                val provider = AdProviderLoader.loadAdProvider(it.sdk)
                if (provider != null) {
                    // A repeated sdk replaces the earlier weight but keeps its first place in the
                    // LinkedHashMap.
                    ratioMap[it.sdk] = it.weight
                    AdSplashHelper.mSplashId[it.sdk] = it.position
                    AdSplashHelper.mRequestingProvider[it.sdk] = provider
                }
            }
            AdSplashHelper.realLoad(activity, ratioMap, container, listener)
        } else {
            AdSplashHelper.upInfoFail(AdSplashHelper.mAliasId)
            AdSplashHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
            listener?.onAdFailedAll("请求失败")
        }
    }
}
