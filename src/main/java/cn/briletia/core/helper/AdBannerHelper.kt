/*
 * Loads and shows a banner ad for one ad slot by first fetching that slot's remote config, then
 * starting a banner load on every SDK provider the config names that can be loaded locally. Both
 * show overloads reset the per-request maps and load flag, start a config timer, and hand the
 * filled maps to realShow when a ConfigsGroup comes back. Any other result, or the timer firing
 * first, reports onAdFailedAll. Each provider load is wrapped in a BannerLoadListener that
 * receives this helper, and destroy releases providers from both the configured and loaded maps.
 */
package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.gumpert.common.utils.Dog

class AdBannerHelper : BaseHelper() {
    //banner的广告位id
    internal lateinit var mAdId: String
    /**
     * Keyed by SDK name and replaced with an empty map on every show call; destroy also releases
     * the providers stored here.
     */
    internal var mLoadSuccess: LinkedHashMap<String, BaseAdProvider> = linkedMapOf()
    /**
     * Maps SDK name to the placement position from the config; lateinit, so each show assigns it
     * before the config callback reads it.
     */
    private lateinit var mBannerId: LinkedHashMap<String, String>
    /**
     * Insertion order follows the config, so realShow launches the provider loads in config order.
     */
    internal var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider> = linkedMapOf()
    internal var isLoad = false
    private var mListener: BannerListener? = null
    internal lateinit var mConfigsGroup: AConfigsGroup
    /**
     * Weighted pick from DispatchAdUtil over ratioMap, or an empty string when no type is
     * returned.
     */
    internal var firstAdProviderType: String = ""
    fun show(
        activity: Activity,
        container: ViewGroup,
        listener: BannerListener? = null
    ) {
        mListener = listener
        mProviderConfigsGroup = LinkedHashMap()
        mBannerId = linkedMapOf()
        mLoadSuccess = linkedMapOf()
        isLoad = false
        // Assigned before the init check so that upInfoFail and onConfigTimeout have a slot id
        // even on early failure.
        mAdId = NebulaeAdConfig.mAdIdMap["ad_banner"] ?: ""
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        // Reads the map again, so a missing key and an empty id both take this path.
        if (NebulaeAdConfig.mAdIdMap["ad_banner"].isNullOrEmpty()) {
            Dog.e("请添加Banner广告的广告位id")
            listener?.onAdFailedAll("Banner广告的广告位id为空")
            return
        }
        val ratioMap = linkedMapOf<String, Int>()

        //请求星云的广告配置
        this.startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) { result ->
            this.cancelConfigTimer()
            // When the timer has already fired, onConfigTimeout has already reported the failure,
            // so returning here keeps the listener from getting a second callback.
            if (this.configTimeout) {
                return@getNebulaeConfig
            }

            if (result is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(result, false)
                // SDKs with no local provider are skipped entirely, and a repeated SDK overwrites
                // its earlier entry; for example, A weight 3, B weight 1 and an unknown C give
                // ratioMap {A=3, B=1}.
                result.forEach { item ->
                    //请求广告实例和相应的广告比例
                    val adProvider = AdProviderLoader.loadAdProvider(item.sdk)
                    if (adProvider != null) {
                        ratioMap[item.sdk] = item.weight
                        mBannerId[item.sdk] = item.position
                        mProviderConfigsGroup[item.sdk] = adProvider
                    }
                }
                realShow(activity, "ad_banner", ratioMap, container, listener)
            } else {
                this.upInfoFail(mAdId)
                // Assigned on failure as well, so later reads of this lateinit property do not
                // throw.
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败:  $result")
            }
        }
    }

    override fun onConfigTimeout() {
        super.onConfigTimeout()
        // Reports the same failure as a failed request, with a timeout message instead.
        this.upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    fun show(
        activity: Activity,
        container: ViewGroup,
        adId: String,
        listener: BannerListener? = null
    ) {
        mListener = listener
        mAdId = adId
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        // Unlike the other overload, state is reset only after both checks pass, so an early
        // return leaves the previous request's maps in place.
        if (mAdId.isEmpty()) {
            listener?.onAdFailedAll("未配置对应的广告ID")
            this.cancelTimer()
            return
        }
        val ratioMap = linkedMapOf<String, Int>()
        isLoad = false
        mProviderConfigsGroup = linkedMapOf()
        mBannerId = linkedMapOf()
        mLoadSuccess = linkedMapOf()
        this.startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) { result ->
            this.cancelConfigTimer()
            if (this.configTimeout) return@getNebulaeConfig
            if (result is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(result, false)
                result.forEach { item ->
                    //请求广告实例和相应的广告比例
                    val adProvider = AdProviderLoader.loadAdProvider(item.sdk)
                    if (adProvider != null) {
                        ratioMap[item.sdk] = item.weight
                        mBannerId[item.sdk] = item.position
                        mProviderConfigsGroup[item.sdk] = adProvider
                    }
                }
                realShow(activity, "ad_banner", ratioMap, container, listener)
            } else {
                this.upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败:  $result")
            }
        }
    }

    private fun realShow(
        activity: Activity,
        adAlias: String,
        ratioMap: LinkedHashMap<String, Int>,
        container: ViewGroup,
        listener: BannerListener? = null
    ) {
        // The load timer starts before the empty check, which is why the empty branch has to
        // cancel it.
        startTimer()
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        val adProviderType = DispatchAdUtil.getAdProvider("ad_banner", ratioMap)
        firstAdProviderType = adProviderType ?: ""
        // Every configured provider gets a load, not only the weighted first pick.
        for ((key, value) in mProviderConfigsGroup) {
            launch(key) {
                showAd(activity,key,value,adAlias, mBannerId[key].toString(),ratioMap, container, listener)
            }
        }
    }

    private fun showAd(
        activity: Activity,
        adProviderType: String,
        provider: BaseAdProvider,
        adAlias: String,
        position: String,
        ratioMap: LinkedHashMap<String, Int>,
        container: ViewGroup,
        listener: BannerListener? = null
    ) {
        // Each call replaces the shared timeListener, so the field ends up holding the listener of
        // the last provider launched.
        timeListener = BannerLoadListener(listener,this,adProviderType,provider,container,ratioMap,adAlias)
        provider.loadBannerAd(
            activity,
            adProviderType,
            adAlias,
            position,
            container,
            timeListener as BannerListener
        )
    }

    fun destroy() {
        // Map plus keeps one entry per key, with the value from mLoadSuccess when both maps have
        // it, so destroyBannerAd runs once per SDK name.
        for ((_, value) in mProviderConfigsGroup + mLoadSuccess) {
            value.destroyBannerAd()
        }
    }
}
