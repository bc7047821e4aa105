/*
 * Wraps the caller's NativeExpressListener for one provider of a native express request, working
 * on state held by the owning AdNativeExpressHelper. That state includes timeout, isLoad,
 * firstAdProviderType, mLoadSuccessData, mAdList and mProviderConfigsGroup. Each result removes
 * its provider from the pending group, and ad lists are stored per provider. Only the provider in
 * firstAdProviderType can deliver, and after that isLoad blocks further deliveries. Before
 * delivery, ads from providers other than Nebula are paired by position with the trackers of the
 * matching config entry. When the chosen provider fails, or onAdFailedAll arrives, a new one is
 * drawn by weight. Clicks and shows are then reported with the tracker of the matching ad.
 */
package cn.briletia.core.helper

import cn.briletia.core.config.AdProviderType
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.nebulae.model.bean.AdConfig
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.utils.DispatchAdUtil

/**
 * Collects native express ad results from several providers, picks the one to deliver
 * by ratio and reports the tracking events.
 */
class NativeExpressLoadListener(
    private val downstream: NativeExpressListener?,
    private val owner: AdNativeExpressHelper,
    private val ratioMap: LinkedHashMap<String, Int>,
    private val adProviderType: String
) :
    NativeExpressListener {

    override fun onAdStartRequest(providerType: String) {
        downstream?.onAdStartRequest(providerType)
    }

    override fun onAdFailed(providerType: String, failedMsg: String?) {
        // run is inline, so this return leaves onAdFailed itself and not just the lambda.
        owner.run {
            if (timeout) return
        }
        downstream?.onAdFailed(providerType, failedMsg)
        // Declared outside the run block so the upInfo call after the block can read it.
        var newRatioMap: LinkedHashMap<String, Int>
        owner.run {
            mProviderConfigsGroup.remove(providerType)
            newRatioMap = filterType(ratioMap, providerType)
            // An empty remaining pool ends the request: the timer is cancelled, status 0 is
            // reported and the caller gets onAdFailedAll.
            if (newRatioMap.size == 0) {
                cancelTimer()
                upInfo(mAdId, 0, mConfigsGroup, firstAdProviderType, newRatioMap, mProviderConfigsGroup)

                downstream?.onAdFailedAll(failedMsg)
                return
            }
            // Only a failure of the chosen provider causes a redraw among the remaining providers.
            if (owner.firstAdProviderType.equals(providerType)) {
                owner.run {
                    firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, newRatioMap) ?: ""
                    if (mLoadSuccessData[firstAdProviderType] == null) {
                        // return@run leaves only the inner run, so control falls through to the
                        // upInfo report below. The request then waits for the newly drawn provider
                        // to call back.
                        return@run
                    }
                    // This return, unlike the labelled one, leaves onAdFailed and skips the upInfo
                    // report.
                    if (owner.isLoad) return
                    var adList = mLoadSuccessData[firstAdProviderType]

                    // The drawn provider's ads are appended to the shared mAdList, which the click
                    // and show lookups search later.
                    mAdList.addAll(adList!!)
                    // Nebula ads are delivered as they are. Other providers get trackers from the
                    // config entry whose sdk matches.
                    if (firstAdProviderType != AdProviderType.Nebula.value) {
                        val config: AdConfig? = mConfigsGroup.configsGroup.find {
                            it.sdk == firstAdProviderType
                        }
                        // Trackers without a matching ad are marked as not filled
                        config?.trackers?.forEach { item ->
                            val index = config.trackers.indexOf(item)
                            // Example: with three trackers and two ads, the tracker at index 2 is
                            // past the last ad and is marked no_fill.
                            if (index > adList.size - 1) item.no_fill = true
                        }
                        adList.forEach {
                            val index = adList.indexOf(it)
                            if (config != null && config.trackers.size > index) {
                                // Ad i receives tracker i. Ads beyond the tracker count keep
                                // whatever tracker they already had.
                                it.tracker = config.trackers[index]
                            }
                        }
                    }
                    cancelTimer()
                    isLoad = true
                    // This path passes the shared mAdList, while onNativeAdLoaded below passes the
                    // provider's own list.
                    downstream?.onNativeAdLoaded(firstAdProviderType, mAdList)
                }
            }
        }
        newRatioMap.apply {
            owner.run {
                // Reports status 1 with the shrunken pool, which is reached by this@apply while
                // the owner's fields are in scope.
                upInfo(mAdId, 1, mConfigsGroup, firstAdProviderType, this@apply, mProviderConfigsGroup)
            }
        }
    }

    override fun onNativeAdLoaded(providerType: String, adList: MutableList<NebulaeNativeAd>?) {
        owner.run {
            if (timeout) return
        }
        owner.run {
            mProviderConfigsGroup.remove(providerType)
            // The list is stored only under this listener's own type, ready for a later redraw.
            if (adProviderType.equals(providerType)) {
                mLoadSuccessData[providerType] = adList
            }

            // Lists from other providers stay in mLoadSuccessData as fallbacks for a redraw or for
            // onAdFailedAll.
            if (providerType.equals(firstAdProviderType)) {
                // This return leaves onNativeAdLoaded entirely, so a delivery after completion
                // also skips the upInfo report.
                if (owner.isLoad) return
                owner.cancelTimer()

                // adList!! throws if the chosen provider reports a null list.
                mAdList.addAll(adList!!)
                // The config entry is looked up by this listener's adProviderType, which equals
                // providerType here only when the store above ran.
                if (adProviderType != AdProviderType.Nebula.value) {
                    val config: AdConfig? = mConfigsGroup.configsGroup.find {
                        it.sdk.equals(adProviderType)
                    }
                    config?.trackers?.forEach { item ->
                        val index = config.trackers.indexOf(item)
                        if (index > adList.size - 1) item.no_fill = true
                    }
                    adList.forEach {
                        val index = adList.indexOf(it)
                        if (config != null && config.trackers.size > index) {
                            it.tracker = config.trackers[index]
                        }
                    }
                }
                owner.isLoad = true
                downstream?.onNativeAdLoaded(providerType, adList)
            }
        }
        ratioMap.apply {
            owner.run {
                // Reports status 1 with the full ratioMap, not a filtered one.
                upInfo(mAdId, 1, mConfigsGroup, firstAdProviderType, this@apply, mProviderConfigsGroup)
            }
        }
    }

    override fun onAdClicked(providerType: String, adObject: NebulaeNativeAd?) {
        downstream?.onAdClicked(providerType, adObject)
        // Searches mAdList for the stored ad whose advertising matches the clicked object, because
        // that copy carries the tracker. Without a match the tracker is null.
        var idx = 0
        var size = owner.mAdList.size
        var nebulaeNativeAd: NebulaeNativeAd? = null
        while (idx < size) {
            if (adObject?.advertising == owner.mAdList[idx].advertising) {
                nebulaeNativeAd = owner.mAdList[idx]
                break
            }
            idx++
        }
        // clickAd stays on the owner so the later download, install and left-app reports can use
        // the clicked ad's tracker.
        owner.clickAd = nebulaeNativeAd?.tracker
        owner.run {
            report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.CLICK_URLS, nebulaeNativeAd?.tracker)
        }
    }

    override fun onAdShow(providerType: String, adObject: NebulaeNativeAd?) {
        // Show events from providers other than the chosen one are neither forwarded nor reported.
        if (!providerType.equals(owner.firstAdProviderType)) {
            return
        }
        downstream?.onAdShow(providerType, adObject)
        var idx = 0
        var size = owner.mAdList.size
        var nebulaeNativeAd: NebulaeNativeAd? = null
        while (idx < size) {
            if (adObject?.advertising == owner.mAdList[idx].advertising) {
                nebulaeNativeAd = owner.mAdList[idx]
                break
            }
            idx++
        }
        owner.run {
            report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.SHOW_URLS, nebulaeNativeAd?.tracker)
        }
    }

    override fun onAdRenderSuccess(providerType: String, adObject: NebulaeNativeAd?) {
        downstream?.onAdRenderSuccess(providerType, adObject)
    }

    override fun onAdRenderFail(providerType: String, adObject: NebulaeNativeAd?) {
        downstream?.onAdRenderFail(providerType, adObject)
    }

    override fun onAdClosed(providerType: String, adObject: NebulaeNativeAd?) {
        downstream?.onAdClosed(providerType, adObject)
    }

    override fun onAdFailedAll(failedMsg: String?) {
        super.onAdFailedAll(failedMsg)
        // Nothing is pending any more, so the pending group is cleared. If any provider delivered
        // a list, the winner is redrawn among those providers only.
        owner.run {
            mProviderConfigsGroup.clear()
            val newRatioMap: LinkedHashMap<String, Int>
            if (mLoadSuccessData.isNotEmpty()) {
                // Here isLoad is checked and set before the redraw, so a request that already
                // completed leaves firstAdProviderType unchanged.
                if (owner.isLoad) {
                    return
                }
                owner.isLoad = true

                newRatioMap = owner.getNewRatioMap(ratioMap, mLoadSuccessData.keys.toList())
                firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, newRatioMap) ?: ""
                //成功时
                var adList: MutableList<NebulaeNativeAd>? = mLoadSuccessData[firstAdProviderType]
                // adList!! throws if mLoadSuccessData holds no list for the drawn type.
                mAdList.addAll(adList!!)

                if (owner.firstAdProviderType != AdProviderType.Nebula.value) {
                    val config: AdConfig? = owner.mConfigsGroup.configsGroup.find {
                        it.sdk.equals(owner.firstAdProviderType)
                    }
                    config?.trackers?.forEach { item ->
                        val index = config.trackers.indexOf(item)
                        if (index > adList.size - 1) item.no_fill = true
                    }
                    adList.forEach {
                        val index = adList.indexOf(it)
                        if (config != null && config.trackers.size > index) {
                            it.tracker = config.trackers[index]
                        }
                    }
                }
                upInfo(mAdId, 1, mConfigsGroup, firstAdProviderType, newRatioMap, mProviderConfigsGroup)
                // The chosen provider's own list is delivered, while its entries were also
                // appended to mAdList for later lookups.
                downstream?.onNativeAdLoaded(owner.firstAdProviderType, adList)
            } else {
                // With no successful provider, ratioMap is emptied before the status 0 report and
                // the failure is passed on.
                ratioMap.clear()
                upInfo(mAdId, 0, mConfigsGroup, firstAdProviderType, ratioMap, mProviderConfigsGroup)
                downstream?.onAdFailedAll(failedMsg)
            }
        }
    }

    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        owner.run {
            // Uses clickAd, the tracker stored by the last click, instead of looking up an ad. The
            // same holds for the install and left-app reports below.
            report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.START_DOWNLOAD_URLS, clickAd)
        }
    }

    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        owner.run {
            report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.FINISH_DOWNLOAD_URLS, clickAd)
        }
    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        owner.run {
            report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.START_INSTALL_URLS, clickAd)
        }
    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        owner.run {
            report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.FINISH_INSTALL_URLS, clickAd)
        }
    }

    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        owner.run {
            report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.DP_SUCCESS_URLS, clickAd)
        }
    }
}
