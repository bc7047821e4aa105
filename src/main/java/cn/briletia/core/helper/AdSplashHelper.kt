/*
 * Runs a splash ad auction across several ad providers and shows exactly one winner in the
 * caller's container. A `show` call resets the shared maps and asks `NebulaeRepository` for the
 * config; its callback then calls `realLoad`. `realLoad` picks a preferred provider type from the
 * ratio map and starts `loadAndShow` for every provider in `mRequestingProvider`. Each provider
 * reports back through its own listener, and those listeners share the object's state:
 * `firstAdProviderType`, `isLoad`, the success map and the timers from `BaseHelper`. A new `show`
 * must not overlap a run that is still going, because all of this state lives on the singleton.
 */
package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil

/**
 * A singleton, so every field below is shared by all splash requests in the process.
 */
object AdSplashHelper: BaseHelper() {

    /**
     * Set when the config arrives or by `onConfigTimeout`. It is read by every report call, and
     * reading an unset lateinit field throws.
     */
    internal lateinit var mConfigsGroup : AConfigsGroup
    /**
     * Becomes true once an ad has been put on screen. Every show path checks it so that only one
     * ad is displayed per run.
     */
    internal var isLoad = false
    private var mListener: SplashListener? = null
    /**
     * The config id of the current run. It is sent with every `upInfo` and `upInfoFail` report.
     */
    internal var mAliasId = ""

    /**
     * The key passed to `DispatchAdUtil.getAdProvider` and to `loadOnlySplashAd`.
     */
    var mAlias = "ad_splash"
    /**
     * Provider types whose load has not finished yet. Each load or failure callback removes its
     * own entry.
     */
    val mRequestingProvider = mutableMapOf<String,BaseAdProvider>()
    /**
     * Providers that loaded but may not have been shown yet. A later fallback can show one without
     * requesting it again.
     */
    val mLoadSuccessProvider = mutableMapOf<String,BaseAdProvider>()

    /*** 合并广告,解决当前场景展示的广告 */
    val mSplashId = mutableMapOf<String,String>()
    /*** 免摇相关 */
    val mCancelShake = mutableMapOf<String,Boolean>()

    /**
     * 正在展示的
     */
    var firstAdProviderType = ""

    /**
     * 启动页广告显示
     */
    fun show(
        activity: Activity, container: ViewGroup, listener: SplashListener? = null
    ) {
        // Only this overload stores the listener that `onConfigTimeout` notifies.
        this.mListener = listener
        // An absent entry becomes an empty string, which fails the empty check below.
        mAliasId = NebulaeAdConfig.mAdIdMap["ad_splash"].orEmpty()
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        // Cleared before the empty-id check, so an earlier run cannot block display in this one.
        isLoad = false
        if (mAliasId.isEmpty()){
            listener?.onAdFailedAll("未配置对应的广告ID")
            return
        }

        /**
         * 记录广告权重属性
         */
        val ratioMap = linkedMapOf<String,Int>()
        /**
         * 记录 展示成功
         */
        mLoadSuccessProvider.clear()
        /**
         * 请求中的
         */
        mRequestingProvider.clear()
        /**
         * 广告ID
         */
        mSplashId.clear()
        // Starts the config timer before the network call, so a slow config ends in
        // `onConfigTimeout`.
        startConfigTimer()
        //请求广告参数

        NebulaeRepository.getNebulaeConfig(mAliasId, SplashConfigCallback(activity, ratioMap, container, listener))
    }

    /**
     * 启动页广告显示
     */
    fun show(
        activity: Activity, aliasId: String, container: ViewGroup, listener: SplashListener? = null
    ) {
        // The caller's id replaces the configured one. This path starts no config timer and leaves
        // `mListener` unchanged.
        mAliasId = aliasId
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        isLoad = false
        if (mAliasId.isEmpty()){
            listener?.onAdFailedAll("未配置对应的广告ID")
            return
        }


        /**
         * 记录广告权重属性
         */
        val ratioMap = linkedMapOf<String,Int>()
        /**
         * 记录 展示成功
         */
        mLoadSuccessProvider.clear()
        /**
         * 请求中的
         */
        mRequestingProvider.clear()
        /**
         * 广告ID
         */
        mSplashId.clear()
        //请求广告参数

        NebulaeRepository.getNebulaeConfig(mAliasId, SplashConfigByIdCallback(activity, ratioMap, container, listener))
    }

    /**
     * 请求超时
     */
    override fun onConfigTimeout() {
        // Gives the caller one failure report and leaves `mConfigsGroup` set to an empty group.
        super.onConfigTimeout()
        upInfoFail(mAliasId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    /**
     * 请求并且展示
     */
    internal fun realLoad(
        activity: Activity,
        ratioMap: LinkedHashMap<String, Int>,
        container: ViewGroup, listener: SplashListener? = null
    ) {
        // The load timer covers the whole auction. Every path that ends the run calls
        // `cancelTimer`.
        startTimer()
        if (mRequestingProvider.isEmpty()) {
            cancelTimer()
            upInfoFail(mAliasId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        // Chooses the preferred type from the ratio map. Other providers that load first are only
        // stored until this one succeeds or fails.
        val adProviderType = DispatchAdUtil.getAdProvider(mAlias,ratioMap)
        firstAdProviderType = adProviderType ?: ""
        mRequestingProvider.forEach { entry ->
            launch(entry.key) {
                // Each provider gets its own `mCancelShake` flag, which may be null when the map
                // has no entry for that type.
                loadAndShow(activity, ratioMap, container, entry.key, entry.value, mCancelShake[entry.key], listener)
            }
        }
    }

    internal fun loadAndShow(
        activity: Activity,
        ratioMap: LinkedHashMap<String, Int>,
        container: ViewGroup,
        adProviderType: String,
        adProvider: BaseAdProvider,
        cancelShake: Boolean?,
        listener: SplashListener? = null
    ) {
        // This is a new listener for each provider. The `adProviderType` and `adProvider` it
        // captures decide which provider a load success is credited to.
        timeListener = object : SplashListener {
            override fun onAdFailed(providerType: String, failedMsg: String?) {
                // Once the run has timed out, late results are dropped.
                if (timeout) {
                    return
                }
                listener?.onAdFailed(providerType, failedMsg)

                mRequestingProvider.remove(providerType)
                // `newRatioMap` holds the types still eligible after this failure. When it is
                // empty, every candidate has failed.
                val newRatioMap = filterType(ratioMap, providerType)
                if (newRatioMap.size == 0) { // 广告都请求失败了
                    cancelTimer()
                    upInfo(mAliasId, 0,mConfigsGroup, firstAdProviderType ,newRatioMap ,mRequestingProvider)
                    listener?.onAdFailedAll(failedMsg)
                    return
                }
                // Example: A is preferred and B has already loaded. A fails, so the pick runs
                // again over the remaining types. If it picks B, B is shown right away from
                // `mLoadSuccessProvider`.
                if (providerType == firstAdProviderType) {
                    val otherAdProviderType = DispatchAdUtil.getAdProvider(mAlias,newRatioMap)
                    firstAdProviderType = otherAdProviderType ?: ""
                    if (mLoadSuccessProvider[firstAdProviderType] != null) { // 当前优先展示广告已经加载成功
                        if (isLoad) return // 已经展示过了
                        isLoad = true
                        // `showSplashAd` reports whether display worked. On false the flag is
                        // reset and this type goes through `onAdFailed` in turn, so the next
                        // fallback is tried.
                        if (mLoadSuccessProvider[firstAdProviderType]?.showSplashAd(container) == true) { // 阻塞展示广告
                            onAdExposure(firstAdProviderType)
                            listener?.onAdLoaded(firstAdProviderType) // 展示成功
                        }
                        else { isLoad = false; onAdFailed(firstAdProviderType, "请求失败") } // 展示失败
                        cancelTimer()
                    }
                }
                // Reports status 1 with the updated preferred type and the remaining ratio map.
                upInfo(mAliasId, 1,mConfigsGroup, firstAdProviderType ,newRatioMap ,mRequestingProvider)
            }

            override fun onAdStartRequest(providerType: String) {
                listener?.onAdStartRequest(providerType)
            }

            override fun onAdLoaded(providerType: String) {
                if (timeout) {
                    return
                }
                mRequestingProvider.remove(providerType)
                // A success is stored only when the callback's type matches the provider this
                // listener was made for.
                if (adProviderType == providerType) {
                    mLoadSuccessProvider[providerType] = adProvider
                }
                // 当前优先广告加载成功 展示对应的广告
                if (providerType == firstAdProviderType) {
                    // Only the preferred type is shown here. Non-preferred successes wait in
                    // `mLoadSuccessProvider` for a fallback.
                    if (isLoad) return //如果已经执行过展示了，直接返回
                    adProvider.showSplashAd(container)
                    listener?.onAdLoaded(providerType)
                    cancelTimer()
                    isLoad = true
                }
                upInfo(mAliasId, 1,mConfigsGroup, firstAdProviderType ,ratioMap ,mRequestingProvider)
            }

            // Click, exposure and download reports are tied to `firstAdProviderType`, not to the
            // `providerType` argument.
            override fun onAdClicked(providerType: String) {
                listener?.onAdClicked(providerType)
                report(mConfigsGroup,firstAdProviderType,ReportType.CLICK_URLS)
            }

            // Exposure from a provider that is not preferred is ignored, so each run reports only
            // one exposure.
            override fun onAdExposure(providerType: String) {
                if (providerType == firstAdProviderType) {
                    listener?.onAdExposure(providerType)
                    report(mConfigsGroup,firstAdProviderType,ReportType.SHOW_URLS)
                }
            }

            override fun onAdDismissed(providerType: String) {
                listener?.onAdDismissed(providerType)
            }

            // The fallback path: if any provider has already loaded, the ratio map is narrowed to
            // the loaded types and one of them is picked to show.
            override fun onAdFailedAll(failedMsg: String?) {
                super.onAdFailedAll(failedMsg)
                mRequestingProvider.clear()
                if(mLoadSuccessProvider.isNotEmpty()){
                    //已经有请求成功了
                    if (isLoad) return // 已经展示过了
                    isLoad = true
                    val newRatioMap = getNewRatioMap(ratioMap,mLoadSuccessProvider.keys.toList())
                    firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias,newRatioMap) ?: ""
                    onAdExposure(firstAdProviderType)
                    mLoadSuccessProvider[firstAdProviderType]?.showSplashAd(container) // 展示广告
                    upInfo(mAliasId, 1,mConfigsGroup, firstAdProviderType ,newRatioMap ,mRequestingProvider)
                    listener?.onAdLoaded(firstAdProviderType) // 展示成功
                }else{
                    // With nothing loaded, the ratio map is emptied before the failure report.
                    ratioMap.clear()
                    upInfo(mAliasId, 0,mConfigsGroup, firstAdProviderType ,ratioMap ,mRequestingProvider)
                    listener?.onAdFailedAll(failedMsg)
                }
            }

            override fun onStartDownload(providerType: String) {
                super.onStartDownload(providerType)
                report(mConfigsGroup,firstAdProviderType,ReportType.START_DOWNLOAD_URLS)
            }

            override fun onFinishDownload(providerType: String) {
                super.onFinishDownload(providerType)
                report(mConfigsGroup,firstAdProviderType,ReportType.FINISH_DOWNLOAD_URLS)
            }

            override fun onStartInstall(providerType: String) {
                super.onStartInstall(providerType)
                report(mConfigsGroup,firstAdProviderType,ReportType.START_INSTALL_URLS)
            }

            override fun onFinishInstall(providerType: String) {
                super.onFinishInstall(providerType)
                report(mConfigsGroup,firstAdProviderType,ReportType.FINISH_INSTALL_URLS)
            }

            override fun onLeftApp(providerType: String) {
                super.onLeftApp(providerType)
                report(mConfigsGroup,firstAdProviderType,ReportType.DP_SUCCESS_URLS)
            }
        }
        // If `mSplashId` has no entry for this type, the string "null" is passed, because Kotlin's
        // `toString` on a null value returns that text.
        adProvider.loadOnlySplashAd(
            activity, adProviderType,mAlias,
            mSplashId[adProviderType].toString(), cancelShake,
            timeListener as SplashListener
        )
    }





}
