/*
 * Wraps the caller's InterListener for one interstitial provider and decides which provider's ad
 * is delivered, using state shared in the AdInterHelper singleton. Each load result removes the
 * provider from mProviderConfigsGroup, and successes go into mLoadSuccess. Only the provider named
 * by firstAdProviderType can complete the request, and isLoad guards the onAdLoaded sent to the
 * caller. When the chosen provider fails, a new one is drawn by weight from the rest. A provider
 * that already loaded is taken at once, and onAdFailedAll redraws among the loaded ones or ends
 * the request. Click, show, download, install and left-app events are reported against
 * firstAdProviderType.
 */
package cn.briletia.core.helper

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.InterListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.utils.DispatchAdUtil

/**
 * 对所有的广告sdk监听
 */
class InterLoadListener internal constructor(
 private val listener: InterListener?,
 private val adProviderType: String,
 private val adProvider: BaseAdProvider,
 private val ratioMap: LinkedHashMap<String, Int>
) : InterListener {

    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    override fun onAdLoaded(providerType: String) {
        // Once AdInterHelper.timeout is set, late results are ignored completely, with no
        // bookkeeping and no upInfo report.
        if (AdInterHelper.timeout) return
        AdInterHelper.mProviderConfigsGroup.remove(providerType)
        // Only the type this instance was built for is stored, so a different providerType cannot
        // be mapped to this listener's provider object.
        if (adProviderType == providerType) {
            AdInterHelper.mLoadSuccess[providerType] = adProvider
        }
        // A success from a provider that is not the chosen one stays in mLoadSuccess as a fallback
        // for a later redraw.
        if (providerType == AdInterHelper.firstAdProviderType) {
            if (AdInterHelper.isLoad)return
            //取消超时定时器
            AdInterHelper.cancelTimer()
            //加载成功赋值
            AdInterHelper.mAdProvider = adProvider
            // Show tracking fires right after the load, so SHOW_URLS is reported and onAdShow
            // forwarded before the caller gets onAdLoaded.
            onAdShow(AdInterHelper.firstAdProviderType)
            listener?.onAdLoaded(providerType)
            AdInterHelper.isLoad =true
        }
        // Reports status 1 with the full ratioMap and whichever providers are still pending in
        // mProviderConfigsGroup.
        AdInterHelper.upInfo(
            AdInterHelper.mAdId,
            1,
            AdInterHelper.mConfigsGroup,
            AdInterHelper.firstAdProviderType,
            ratioMap,
            AdInterHelper.mProviderConfigsGroup
        )
    }

    override fun onAdFailed(providerType: String, failedMsg: String?) {
        if (AdInterHelper.timeout) return
        listener?.onAdFailed(providerType, failedMsg)
        AdInterHelper.mProviderConfigsGroup.remove(providerType)
        //过滤加载失败的广告sdk
        val newRatioMap = AdInterHelper.filterType(ratioMap, providerType)
        if (newRatioMap.size== 0) {
            AdInterHelper.cancelTimer()
            AdInterHelper.upInfo(
                AdInterHelper.mAdId,
                0,
                AdInterHelper.mConfigsGroup,
                AdInterHelper.firstAdProviderType,
                newRatioMap,
                AdInterHelper.mProviderConfigsGroup)
            listener?.onAdFailedAll(failedMsg)
            return
        }
        // Only a failure of the chosen provider forces a redraw, and a failure of any other
        // provider just shrinks the pool. A null from getAdProvider is stored as an empty string.
        if (AdInterHelper.firstAdProviderType == providerType) {
            //重新选择加载的广告sdk
            AdInterHelper.firstAdProviderType = DispatchAdUtil.getAdProvider(AdInterHelper.mAlias, newRatioMap)?:""
            // If the newly drawn provider loaded earlier, it is used at once. Otherwise the
            // request waits for that provider's own onAdLoaded.
            if (AdInterHelper.mLoadSuccess[AdInterHelper.firstAdProviderType] !=null){
                AdInterHelper.mAdProvider = AdInterHelper.mLoadSuccess[AdInterHelper.firstAdProviderType]
                AdInterHelper.cancelTimer()
                onAdShow(AdInterHelper.firstAdProviderType)
                if (AdInterHelper.isLoad)return
                AdInterHelper.isLoad =true
                listener?.onAdLoaded(AdInterHelper.firstAdProviderType)
            }
        }
        AdInterHelper.upInfo(
            AdInterHelper.mAdId,
            1,
            AdInterHelper.mConfigsGroup,
            AdInterHelper.firstAdProviderType,
            newRatioMap,
            AdInterHelper.mProviderConfigsGroup)
    }

    override fun onAdClicked(providerType: String) {
        listener?.onAdClicked(providerType)
        // Clicks and the later download, install and left-app events are attributed to
        // firstAdProviderType, not to the providerType argument.
        AdInterHelper.report(AdInterHelper.mConfigsGroup, AdInterHelper.firstAdProviderType, BaseHelper.ReportType.CLICK_URLS)
    }

    override fun onAdVideoCached(providerType: String) {
        super.onAdVideoCached(providerType)
        // Cache events from other providers are swallowed. A cached chosen provider also becomes
        // mAdProvider.
        if (providerType == AdInterHelper.firstAdProviderType) {
            AdInterHelper.mAdProvider = adProvider
            listener?.onAdVideoCached(providerType)
        }
    }

    override fun onAdShow(providerType: String) {
        super.onAdShow(providerType)
        // Show callbacks from providers other than the chosen one are neither reported nor
        // forwarded.
        if (providerType == AdInterHelper.firstAdProviderType) {
            AdInterHelper.report(AdInterHelper.mConfigsGroup, AdInterHelper.firstAdProviderType, BaseHelper.ReportType.SHOW_URLS)
            listener?.onAdShow(providerType)
        }
    }

    override fun onAdVideoComplete(providerType: String) {
        super.onAdVideoComplete(providerType)
        listener?.onAdVideoComplete(providerType)
    }

    /**
     * At this point nothing is pending, so mProviderConfigsGroup is cleared. If any provider
     * loaded, the winner is redrawn from the pool limited by getNewRatioMap to the types in
     * mLoadSuccess.
     */
    override fun onAdFailedAll(failedMsg: String?) {
        super.onAdFailedAll(failedMsg)
        //已全部加载完毕
        AdInterHelper.mProviderConfigsGroup.clear()
        if (AdInterHelper.mLoadSuccess.isNotEmpty()) {
            val newRatioMap = AdInterHelper.getNewRatioMap(ratioMap, AdInterHelper.mLoadSuccess.keys.toList())
            //重新选择加载的广告sdk
            AdInterHelper.firstAdProviderType = DispatchAdUtil.getAdProvider(AdInterHelper.mAlias, newRatioMap)?:""
            AdInterHelper.mAdProvider = AdInterHelper.mLoadSuccess[AdInterHelper.firstAdProviderType]
            onAdShow(AdInterHelper.firstAdProviderType)
            // When the request had already completed, this returns after the redraw and show, so
            // upInfo and onAdLoaded are skipped.
            if (AdInterHelper.isLoad) return
            AdInterHelper.isLoad =true
            AdInterHelper.upInfo(
                AdInterHelper.mAdId,
                1,
                AdInterHelper.mConfigsGroup,
                AdInterHelper.firstAdProviderType,
                newRatioMap,
                AdInterHelper.mProviderConfigsGroup
            )
            listener?.onAdLoaded(AdInterHelper.firstAdProviderType)
        } else {
            // With no successful provider, the ratioMap held here is emptied before the status 0
            // report, so that report carries no weights.
            ratioMap.clear()
            AdInterHelper.upInfo(
                AdInterHelper.mAdId,
                0,
                AdInterHelper.mConfigsGroup,
                AdInterHelper.firstAdProviderType,
                ratioMap,
                AdInterHelper.mProviderConfigsGroup)
            listener?.onAdFailedAll(failedMsg)
        }
    }

    override fun onAdClose(providerType: String) {
        listener?.onAdClose(providerType)
    }

    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        AdInterHelper.report(AdInterHelper.mConfigsGroup, AdInterHelper.firstAdProviderType, BaseHelper.ReportType.START_DOWNLOAD_URLS)
    }

    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        AdInterHelper.report(AdInterHelper.mConfigsGroup, AdInterHelper.firstAdProviderType, BaseHelper.ReportType.FINISH_DOWNLOAD_URLS)
    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        AdInterHelper.report(AdInterHelper.mConfigsGroup, AdInterHelper.firstAdProviderType, BaseHelper.ReportType.START_INSTALL_URLS)
    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        AdInterHelper.report(AdInterHelper.mConfigsGroup, AdInterHelper.firstAdProviderType, BaseHelper.ReportType.FINISH_INSTALL_URLS)
    }

    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        // A left-app event is reported under DP_SUCCESS_URLS.
        AdInterHelper.report(AdInterHelper.mConfigsGroup, AdInterHelper.firstAdProviderType, BaseHelper.ReportType.DP_SUCCESS_URLS)
    }

}
