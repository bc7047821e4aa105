/*
 * Wraps the caller's RewardListener for one rewarded-video provider and coordinates with the other
 * providers through the AdRewardHelper singleton. Each load or failure removes the provider from
 * mProviderConfigsGroup, and successes are stored in mLoadSuccess. Only the provider named by
 * firstAdProviderType completes the request, and isLoad guards the onAdLoaded sent to the caller.
 * A failure of the chosen provider redraws the winner by weight from the rest and takes a provider
 * that already loaded at once. onAdFailedAll either redraws among the loaded ones or ends the
 * request. The show is tracked on onAdExpose, and other events are reported against
 * firstAdProviderType.
 */
package cn.briletia.core.helper

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.utils.DispatchAdUtil

class RewardLoadListener(
        private val listener: RewardListener?,
        private val adProviderType: String,
        private val adProvider: BaseAdProvider,
        private val ratioMap: LinkedHashMap<String, Int>
) :
    RewardListener {

    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    override fun onAdLoaded(providerType: String) {
        // After AdRewardHelper.timeout is set, late results are dropped with no bookkeeping and no
        // report.
        if (AdRewardHelper.timeout) {
            return
        }
        AdRewardHelper.mProviderConfigsGroup.remove(providerType)
        // 广告对象提供者
        if (adProviderType == providerType) {
            AdRewardHelper.mLoadSuccess[providerType] = adProvider
        }
        // A success from a provider that is not chosen stays in mLoadSuccess as a fallback.
        if (providerType == AdRewardHelper.firstAdProviderType) {
            if (AdRewardHelper.isLoad) {
                return
            }
            // Unlike InterLoadListener, no show is triggered here; the caller is only told the ad
            // is ready.
            AdRewardHelper.cancelTimer()
            AdRewardHelper.mAdProvider = adProvider
            listener?.onAdLoaded(providerType)
            AdRewardHelper.isLoad = true
        }
        AdRewardHelper.upInfo(
            AdRewardHelper.mAdId, 1, AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            ratioMap, AdRewardHelper.mProviderConfigsGroup
        )
    }

    override fun onAdFailed(providerType: String, failedMsg: String?) {
        if (AdRewardHelper.timeout) {
            return
        }
        listener?.onAdFailed(providerType, failedMsg)
        AdRewardHelper.mProviderConfigsGroup.remove(providerType)
        // newRatioMap is the pool still eligible after this failure.
        val newRatioMap = AdRewardHelper.filterType(ratioMap, providerType)
        // An empty pool ends the request: the timer is cancelled, status 0 is reported and the
        // caller gets onAdFailedAll.
        if (newRatioMap.size == 0) {
            AdRewardHelper.cancelTimer()
            AdRewardHelper.upInfo(
                AdRewardHelper.mAdId, 0, AdRewardHelper.mConfigsGroup,
                AdRewardHelper.firstAdProviderType,
                newRatioMap, AdRewardHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(failedMsg)
            return
        }
        if (AdRewardHelper.firstAdProviderType == providerType) {
            // Only the chosen provider's failure forces a redraw, and orEmpty stores an empty
            // string when getAdProvider returns null.
            AdRewardHelper.firstAdProviderType =
                DispatchAdUtil.getAdProvider(AdRewardHelper.mAlias, newRatioMap).orEmpty()
            // If the newly drawn provider loaded earlier, it is used at once. Otherwise the
            // request waits for that provider's onAdLoaded.
            if (AdRewardHelper.mLoadSuccess[AdRewardHelper.firstAdProviderType] != null) {
                AdRewardHelper.mAdProvider = AdRewardHelper.mLoadSuccess[AdRewardHelper.firstAdProviderType]
                AdRewardHelper.cancelTimer()
                // This return leaves the method, so the upInfo report below is skipped when the
                // request already completed.
                if (AdRewardHelper.isLoad) {
                    return
                }
                AdRewardHelper.isLoad = true
                listener?.onAdLoaded(AdRewardHelper.firstAdProviderType)
            }
        }
        AdRewardHelper.upInfo(
            AdRewardHelper.mAdId, 1, AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            newRatioMap, AdRewardHelper.mProviderConfigsGroup
        )
    }

    override fun onAdClicked(providerType: String) {
        listener?.onAdClicked(providerType)
        AdRewardHelper.report(AdRewardHelper.mConfigsGroup, AdRewardHelper.firstAdProviderType, BaseHelper.ReportType.CLICK_URLS)
    }

    override fun onAdVideoCached(providerType: String) {
        super.onAdVideoCached(providerType)
        // Compares this listener's adProviderType, not the providerType argument, with the chosen
        // one. A match makes this provider mAdProvider.
        if (adProviderType == AdRewardHelper.firstAdProviderType) {
            AdRewardHelper.mAdProvider = adProvider
            listener?.onAdVideoCached(providerType)
        }
    }

    override fun onAdRewardVerify(providerType: String) {
        super.onAdRewardVerify(providerType)
        listener?.onAdRewardVerify(providerType)
    }

    override fun onAdExpose(providerType: String) {
        super.onAdExpose(providerType)
        // Only the chosen provider's exposure is forwarded and reported as SHOW_URLS, while
        // onAdShow below forwards shows without any report.
        if (providerType == AdRewardHelper.firstAdProviderType) {
            listener?.onAdExpose(providerType)
            AdRewardHelper.report(AdRewardHelper.mConfigsGroup, AdRewardHelper.firstAdProviderType, BaseHelper.ReportType.SHOW_URLS)
        }
    }

    override fun onAdShow(providerType: String) {
        super.onAdShow(providerType)
        listener?.onAdShow(providerType)
    }

    override fun onAdVideoComplete(providerType: String) {
        super.onAdVideoComplete(providerType)
        listener?.onAdVideoComplete(providerType)
    }

    override fun onAdFailedAll(failedMsg: String?) {
        super.onAdFailedAll(failedMsg)
        AdRewardHelper.mProviderConfigsGroup.clear()
        // If any provider loaded, the winner is redrawn only among the types in mLoadSuccess
        // through getNewRatioMap.
        if (AdRewardHelper.mLoadSuccess.isNotEmpty()) {
            val newRatioMap = AdRewardHelper.getNewRatioMap(ratioMap, AdRewardHelper.mLoadSuccess.keys.toList())
            AdRewardHelper.firstAdProviderType =
                DispatchAdUtil.getAdProvider(AdRewardHelper.mAlias, newRatioMap).orEmpty()
            AdRewardHelper.mAdProvider = AdRewardHelper.mLoadSuccess[AdRewardHelper.firstAdProviderType]
            // When the request already completed, this returns after switching mAdProvider,
            // skipping upInfo and onAdLoaded.
            if (AdRewardHelper.isLoad) {
                return
            }
            AdRewardHelper.isLoad = true
            AdRewardHelper.upInfo(
                AdRewardHelper.mAdId, 1, AdRewardHelper.mConfigsGroup,
                AdRewardHelper.firstAdProviderType,
                newRatioMap, AdRewardHelper.mProviderConfigsGroup
            )
            listener?.onAdLoaded(AdRewardHelper.firstAdProviderType)
        } else {
            // With no successful provider, the ratioMap held here is emptied before the status 0
            // report.
            ratioMap.clear()
            AdRewardHelper.upInfo(
                AdRewardHelper.mAdId, 0, AdRewardHelper.mConfigsGroup,
                AdRewardHelper.firstAdProviderType, ratioMap, AdRewardHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(failedMsg)
        }
    }

    override fun onAdClose(providerType: String) {
        listener?.onAdClose(providerType)
    }

    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        // Clicks and the download, install and left-app events are all attributed to
        // firstAdProviderType rather than the providerType argument.
        AdRewardHelper.report(AdRewardHelper.mConfigsGroup, AdRewardHelper.firstAdProviderType, BaseHelper.ReportType.START_DOWNLOAD_URLS)
    }

    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        AdRewardHelper.report(AdRewardHelper.mConfigsGroup, AdRewardHelper.firstAdProviderType, BaseHelper.ReportType.FINISH_DOWNLOAD_URLS)
    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        AdRewardHelper.report(AdRewardHelper.mConfigsGroup, AdRewardHelper.firstAdProviderType, BaseHelper.ReportType.START_INSTALL_URLS)
    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        AdRewardHelper.report(AdRewardHelper.mConfigsGroup, AdRewardHelper.firstAdProviderType, BaseHelper.ReportType.FINISH_INSTALL_URLS)
    }

    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        // A left-app event is reported under DP_SUCCESS_URLS.
        AdRewardHelper.report(AdRewardHelper.mConfigsGroup, AdRewardHelper.firstAdProviderType, BaseHelper.ReportType.DP_SUCCESS_URLS)
    }

}
