/*
 * Wraps the app's BannerListener for one provider's banner request and drives the shared
 * AdBannerHelper state while several providers load at once. Loaded providers go into
 * helper.mLoadSuccess and leave the pending set mProviderConfigsGroup. Only the provider named by
 * helper.firstAdProviderType is shown, and helper.isLoad limits the app's onAdLoaded to one call.
 * If the chosen provider fails, a new one is picked from the remaining ratio map, and a pick that
 * has already loaded is shown at once. After helper.timeout, loads and failures are ignored.
 */
package cn.briletia.core.helper

import android.view.ViewGroup
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.gumpert.common.utils.Dog

/**
 * adProviderType is the provider this instance listens for, ratioMap maps candidate types to Int
 * ratios, and adAlias is the slot passed to DispatchAdUtil.
 */
class BannerLoadListener internal constructor(
        private val listener: BannerListener?,
        private val helper: AdBannerHelper,
        private val adProviderType: String,
        private val provider: BaseAdProvider,
        private val container: ViewGroup,
        private val ratioMap: LinkedHashMap<String, Int>,
        private val adAlias: String
) : BannerListener {


    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    override fun onAdLoaded(providerType: String) {
        if (helper.timeout) {
            return
        }
        // Only the provider this listener was made for is stored, so a callback naming another
        // type cannot register the wrong provider object.
        if (adProviderType == providerType) {
            helper.mLoadSuccess[providerType] = provider
        }
        helper.mProviderConfigsGroup.remove(providerType)
        Dog.e("$providerType:       ${helper.firstAdProviderType}")
        // A loaded provider that is not the chosen one stays in mLoadSuccess as a fallback for
        // onAdFailed or onAdFailedAll; a repeat load of the chosen type after isLoad returns
        // before upInfo.
        if (providerType == helper.firstAdProviderType) {
            if (helper.isLoad) {
                return
            }
            helper.cancelTimer()
            helper.isLoad = true


            Dog.e("onAdLoaded  $providerType   ${helper.firstAdProviderType}")
            /*显示*/
            provider.showBannerAd(container)
            listener?.onAdLoaded(providerType)
        }

        helper.upInfo(helper.mAdId, 1, helper.mConfigsGroup, helper.firstAdProviderType, ratioMap, helper.mProviderConfigsGroup)
    }

    override fun onAdFailed(providerType: String, failedMsg: String?) {
        if (helper.timeout) {
            return
        }
        listener?.onAdFailed(providerType, failedMsg)
        // Removes this listener's own type from the pending set, while filterType below uses the
        // type that the callback named.
        helper.mProviderConfigsGroup.remove(adProviderType)

        val newRatioMap = helper.filterType(ratioMap, providerType)
        // With no candidate left, the timer stops and status 0 is reported; onAdFailedAll goes
        // straight to the app listener, not to this class's override.
        if (newRatioMap.size == 0) {
            helper.cancelTimer()
            helper.upInfo(helper.mAdId, 0, helper.mConfigsGroup, helper.firstAdProviderType, newRatioMap, helper.mProviderConfigsGroup)
            listener?.onAdFailedAll(failedMsg)
            return
        }

        //过滤 失败的
        if (helper.firstAdProviderType == providerType) {
            // Example: with candidates A, B and C, A chosen and B already loaded, A's failure
            // leaves B and C. If B is picked it is shown here and onAdExpose reports its show
            // URLs; if C is picked, the code waits for C's onAdLoaded to match the new choice.
            helper.firstAdProviderType = DispatchAdUtil.getAdProvider(adAlias, newRatioMap) ?: ""  //排除已经掉单独的
            if (helper.mLoadSuccess[helper.firstAdProviderType] != null) { //是否加载成功
                val baseAdProvider = helper.mLoadSuccess[helper.firstAdProviderType]
                helper.cancelTimer()
                if (helper.isLoad) {
                    return
                }
                helper.isLoad = true
                //下发 显示
                onAdExpose(helper.firstAdProviderType)
                baseAdProvider?.showBannerAd(container)
                listener?.onAdLoaded(helper.firstAdProviderType)
            }
        }
        helper.upInfo(helper.mAdId, 1, helper.mConfigsGroup, helper.firstAdProviderType, newRatioMap, helper.mProviderConfigsGroup)
    }

    override fun onAdClicked(providerType: String) {
        listener?.onAdClicked(providerType)
        if (providerType == helper.firstAdProviderType) {
            // Clicks from providers that were not chosen reach the app but are not reported.
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.CLICK_URLS)
        }
    }

    override fun onAdExpose(providerType: String) {
        listener?.onAdExpose(providerType)
        Dog.e("$providerType   ${helper.firstAdProviderType}")
        if (providerType == helper.firstAdProviderType) {
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.SHOW_URLS)
        }
    }

    override fun onAdClose(providerType: String) {
        listener?.onAdClose(providerType)
    }

    /**
     * Falls back among the providers that did load: getNewRatioMap builds a ratio map from the
     * loaded types, and a type is picked from it.
     */
    override fun onAdFailedAll(failedMsg: String?) {
        helper.mProviderConfigsGroup.clear()
        if (helper.mLoadSuccess.isNotEmpty()) {  //有成功结果 下发
            val newRatio = helper.getNewRatioMap(ratioMap, helper.mLoadSuccess.keys.toList())
            helper.firstAdProviderType = DispatchAdUtil.getAdProvider(adAlias, newRatio) ?: ""

            val loadedProvider = helper.mLoadSuccess[helper.firstAdProviderType]
            // The banner is shown before the isLoad check, so that check limits only the exposure,
            // onAdLoaded and upInfo calls.
            loadedProvider?.showBannerAd(container)

            if (helper.isLoad) {
                return
            }
            helper.isLoad = true
            //下发 显示
            onAdExpose(helper.firstAdProviderType)
            listener?.onAdLoaded(helper.firstAdProviderType)

            helper.upInfo(helper.mAdId, 1, helper.mConfigsGroup, helper.firstAdProviderType, newRatio, helper.mProviderConfigsGroup)

        } else {
            // Clears the ratioMap given to this listener before reporting status 0.
            ratioMap.clear()
            helper.upInfo(helper.mAdId, 0, helper.mConfigsGroup, helper.firstAdProviderType, ratioMap, helper.mProviderConfigsGroup)
            listener?.onAdFailedAll(failedMsg)
        }
    }

    /**
     * Download, install and left-app events are reported only for the chosen type, each to its own
     * URL list.
     */
    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(
                helper.mConfigsGroup, helper.firstAdProviderType,
                BaseHelper.ReportType.START_DOWNLOAD_URLS
            )
        }
    }

    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(
                helper.mConfigsGroup, helper.firstAdProviderType,
                BaseHelper.ReportType.FINISH_DOWNLOAD_URLS
            )
        }

    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(
                helper.mConfigsGroup, helper.firstAdProviderType,
                BaseHelper.ReportType.START_INSTALL_URLS
            )
        }

    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(
                helper.mConfigsGroup, helper.firstAdProviderType,
                BaseHelper.ReportType.FINISH_INSTALL_URLS
            )
        }

    }

    /**
     * Leaving the app is reported under DP_SUCCESS_URLS.
     */
    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(
                helper.mConfigsGroup, helper.firstAdProviderType,
                BaseHelper.ReportType.DP_SUCCESS_URLS
            )
        }
    }

}
