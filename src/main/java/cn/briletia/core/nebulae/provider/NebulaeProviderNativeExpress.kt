/*
 * Fetches native-express ads for an alias id from NebulaeRepository and reports them to a
 * NativeExpressListener. The start callback fires first. A non-empty result has the listener
 * attached to every ad before the loaded callback, and an empty result is reported as a failure.
 * Only NebulaeAd objects are claimed as belonging to this provider.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.core.utils.ext.logd

abstract class NebulaeProviderNativeExpress : NebulaeProviderInter() {

    override fun destroyNativeExpressAd(adObject: Any) {
    }


    override fun getNativeExpressAdList(
        activity: Activity,
        adProviderType: String,
        alias: String,
        aliasId: String,
        adCount: Int,
        listener: NativeExpressListener
    ) {
        // The start callback is sent before the repository call, so the listener hears of the
        // request even if the fetch never returns ads.
        callbackNativeExpressStartRequest(adProviderType, alias, listener)
        NebulaeRepository.getNebulaeAd(
            aliasId,
            adProviderType,
            listener
        ) { ads: ArrayList<NebulaeAd> ->
            if (ads.isEmpty()) {
                logd("返的广告数据为空")
                listener.onAdFailed(adProviderType, "返的广告数据为空")
                return@getNebulaeAd
            }
            // Each ad keeps a reference to the listener that requested it.
            ads.forEach { it.listener = listener }
            callbackNativeExpressLoaded(adProviderType, alias, listener, ads)
        }

    }

    /**
     * Logs an error and returns false for any object that is not a NebulaeAd.
     */
    override fun nativeExpressAdIsBelongTheProvider(adObject: Any): Boolean {
        val isNativeAd = adObject is NebulaeAd
        if (!isNativeAd) {
            Dog.e("当前广告不是NebulaAd类型广告")
        }
        return isNativeAd
    }

}
