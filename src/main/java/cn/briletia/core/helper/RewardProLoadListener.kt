/*
 * Wraps the caller's RewardListener for one rewarded provider in the AdRewardProHelper flow, and
 * shows the ad itself on the given Activity once the chosen provider is ready. It shares timeout,
 * isLoad, firstAdProviderType, mLoadSuccess, mAdProvider and the pending mProviderConfigsGroup
 * with the other listeners through the AdRewardProHelper singleton. Successes from providers that
 * are not chosen are kept as fallbacks. When the chosen one fails, or onAdFailedAll arrives, the
 * winner is redrawn by weight, and a provider that already loaded is shown at once. Show, click,
 * download, install and left-app events are reported against firstAdProviderType.
 */
package cn.briletia.core.helper

import android.app.Activity

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.utils.DispatchAdUtil

//Reward Listener
class RewardProLoadListener : RewardListener {
    private val listener: RewardListener?
    private val activity: Activity
    private val adProviderType: String
    private val rewardProvider: BaseAdProvider
    private val ratioMap: LinkedHashMap<String, Int>

    /**
     * The constructor is internal, so only code in this module can create these listeners.
     */
    internal constructor(
        listener: RewardListener?,
        adProviderType: String,
        rewardProvider: BaseAdProvider,
        activity: Activity,
        ratioMap: LinkedHashMap<String, Int>
    ) {
        this.listener = listener
        this.adProviderType = adProviderType
        this.rewardProvider = rewardProvider
        // The activity is kept so that showRewardAd can be called on it once a provider is chosen.
        this.activity = activity
        this.ratioMap = ratioMap
    }

    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    override fun onAdLoaded(providerType: String) {
        if (AdRewardProHelper.timeout) return
        AdRewardProHelper.mProviderConfigsGroup.remove(providerType)
        // Only this listener's own type is stored, so a different providerType cannot map to this
        // provider object.
        if (this.adProviderType == providerType) AdRewardProHelper.mLoadSuccess[providerType] =
            rewardProvider
        if (providerType.equals(AdRewardProHelper.firstAdProviderType)) {
            if (AdRewardProHelper.isLoad) return
            AdRewardProHelper.cancelTimer()
            AdRewardProHelper.mAdProvider = rewardProvider
            // The ad is shown before the caller hears onAdLoaded, and isLoad is set only after
            // both calls.
            rewardProvider.showRewardAd(activity)
            listener?.onAdLoaded(providerType)
            AdRewardProHelper.isLoad = true
        }

        AdRewardProHelper.upInfo(
            AdRewardProHelper.mAdId, 1, AdRewardProHelper.mConfigsGroup, AdRewardProHelper.firstAdProviderType,
            ratioMap, AdRewardProHelper.mProviderConfigsGroup
        )
    }

    override fun onAdFailed(providerType: String, failedMsg: String?) {
        if (AdRewardProHelper.timeout) return
        listener?.onAdFailed(providerType, failedMsg)
        AdRewardProHelper.mProviderConfigsGroup.remove(providerType)
        // newRatio is the pool still eligible after this failure.
        val newRatio = AdRewardProHelper.filterType(ratioMap, providerType)
        // An empty pool ends the request: the timer is cancelled, status 0 is reported and the
        // caller gets onAdFailedAll.
        if (newRatio.size == 0) {
            AdRewardProHelper.cancelTimer()
            AdRewardProHelper.upInfo(
                AdRewardProHelper.mAdId, 0, AdRewardProHelper.mConfigsGroup,
                AdRewardProHelper.firstAdProviderType, newRatio, AdRewardProHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(failedMsg)
            return
        }

        // Only the chosen provider's failure forces a redraw, and a null from getAdProvider
        // becomes an empty string.
        if (AdRewardProHelper.firstAdProviderType.equals(providerType)) {
            AdRewardProHelper.firstAdProviderType =
                DispatchAdUtil.getAdProvider(AdRewardProHelper.mAlias, newRatio)
                    ?: ""
            // A drawn provider that loaded earlier is used at once; otherwise the request waits
            // for that provider's onAdLoaded.
            if (AdRewardProHelper.mLoadSuccess[AdRewardProHelper.firstAdProviderType] != null) {
                AdRewardProHelper.mAdProvider =
                    AdRewardProHelper.mLoadSuccess[AdRewardProHelper.firstAdProviderType]
                AdRewardProHelper.cancelTimer()
                // Show is reported for the new choice before the isLoad check. The ad is shown and
                // onAdLoaded forwarded only if the request had not yet completed.
                onAdShow(AdRewardProHelper.firstAdProviderType)
                if (AdRewardProHelper.isLoad) return
                AdRewardProHelper.isLoad = true
                // mAdProvider was just set from mLoadSuccess, so the ?. only covers the field's
                // nullable type.
                AdRewardProHelper.mAdProvider?.showRewardAd(activity)
                listener?.onAdLoaded(AdRewardProHelper.firstAdProviderType)
            }
        }
        AdRewardProHelper.upInfo(
            AdRewardProHelper.mAdId, 1, AdRewardProHelper.mConfigsGroup, AdRewardProHelper.firstAdProviderType,
            newRatio, AdRewardProHelper.mProviderConfigsGroup
        )
    }

    override fun onAdClicked(providerType: String) {
        listener?.onAdClicked(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.CLICK_URLS
        )
    }
    override fun onAdVideoCached(providerType: String) {
        super.onAdVideoCached(providerType)
        // Checks this listener's own type against the chosen one. The event is forwarded, but
        // mAdProvider is not changed here.
        if (this.adProviderType.equals(AdRewardProHelper.firstAdProviderType))
            listener?.onAdVideoCached(providerType)
    }

    override fun onAdRewardVerify(providerType: String) {
        super.onAdRewardVerify(providerType)
        listener?.onAdRewardVerify(providerType)
    }

    override fun onAdExpose(providerType: String) {
        super.onAdExpose(providerType)
        // Exposure is forwarded without a report, since SHOW_URLS is reported in onAdShow.
        listener?.onAdExpose(providerType)
    }

    override fun onAdShow(providerType: String) {
        super.onAdShow(providerType)
        // Show callbacks from providers other than the chosen one are neither reported nor
        // forwarded.
        if (providerType == (AdRewardProHelper.firstAdProviderType)) {
            AdRewardProHelper.report(
                AdRewardProHelper.mConfigsGroup,
                AdRewardProHelper.firstAdProviderType,
                BaseHelper.ReportType.SHOW_URLS
            )
            listener?.onAdShow(providerType)
        }
    }

    override fun onAdVideoComplete(providerType: String) {
        super.onAdVideoComplete(providerType)
        listener?.onAdVideoComplete(providerType)
    }

    override fun onAdFailedAll(failedMsg: String?) {
        super.onAdFailedAll(failedMsg)
        AdRewardProHelper.mProviderConfigsGroup.clear()
        // If any provider loaded, the winner is redrawn only among the types in mLoadSuccess
        // through getNewRatioMap.
        if (AdRewardProHelper.mLoadSuccess.isNotEmpty()) {
            val newRatio = AdRewardProHelper.getNewRatioMap(
                ratioMap,
                AdRewardProHelper.mLoadSuccess.keys.toList()
            )
            AdRewardProHelper.firstAdProviderType =
                DispatchAdUtil.getAdProvider(AdRewardProHelper.mAlias, newRatio)
                    ?: ""
            AdRewardProHelper.mAdProvider =
                AdRewardProHelper.mLoadSuccess[AdRewardProHelper.firstAdProviderType]
            // onAdShow runs for the redrawn provider before the isLoad check, so its report is
            // sent even when the request already completed.
            onAdShow(AdRewardProHelper.firstAdProviderType)
            if (AdRewardProHelper.isLoad) return
            AdRewardProHelper.isLoad = true
            // The redrawn provider is shown on the activity before upInfo and onAdLoaded.
            AdRewardProHelper.mAdProvider?.showRewardAd(activity)
            AdRewardProHelper.upInfo(
                AdRewardProHelper.mAdId, 1, AdRewardProHelper.mConfigsGroup, AdRewardProHelper.firstAdProviderType,
                newRatio, AdRewardProHelper.mProviderConfigsGroup
            )
            listener?.onAdLoaded(AdRewardProHelper.firstAdProviderType)
        } else {
            // With no successful provider, the ratioMap held here is emptied before the status 0
            // report.
            ratioMap.clear()
            AdRewardProHelper.upInfo(
                AdRewardProHelper.mAdId, 0, AdRewardProHelper.mConfigsGroup, AdRewardProHelper.firstAdProviderType,
                ratioMap, AdRewardProHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(failedMsg)
        }
    }

    override fun onAdClose(providerType: String) {
        listener?.onAdClose(providerType)
    }

    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        // Download, install and left-app events are attributed to firstAdProviderType rather than
        // the providerType argument.
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.START_DOWNLOAD_URLS
        )
    }

    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.FINISH_DOWNLOAD_URLS
        )
    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.START_INSTALL_URLS
        )
    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.FINISH_INSTALL_URLS
        )
    }

    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        // A left-app event is reported under DP_SUCCESS_URLS.
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.DP_SUCCESS_URLS
        )
    }
}
