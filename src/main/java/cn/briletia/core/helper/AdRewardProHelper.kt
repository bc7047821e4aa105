/*
 * Runs one rewarded-ad request at a time across several ad SDKs in parallel, keeping its state in
 * this singleton's fields. Either loadAndShow overload resolves an ad id, checks that the SDK is
 * initialized, resets the per-request maps and starts a config timer before fetching the remote
 * config. The config callback keeps only the SDKs that AdProviderLoader can load and fills three
 * maps keyed by SDK name. realLoad then picks a preferred provider by weight and launches start
 * for every provider. Failures at each stage are reported through upInfoFail and onAdFailedAll.
 */
package cn.briletia.core.helper

import android.app.Activity
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.gumpert.common.utils.Dog

/**
 *     desc   : 可同时请求多个广告平台的激励广告
 */
object AdRewardProHelper : BaseHelper() {

    internal var firstAdProviderType: String = ""
    internal var mAlias: String = "ad_reward"
    internal var mAdId = ""
    private var mListener: BaseListener? = null
    internal var isLoad = false
    internal var mAdProvider: BaseAdProvider? = null
    /**
     * Only assigned once the config request answers or times out; reading it before then throws.
     */
    internal lateinit var mConfigsGroup: AConfigsGroup
    /**
     * Holds the same SDK keys as the weights map and mRewardAdId, because all three are written
     * together in the config callback.
     */
    internal lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>
    internal lateinit var mLoadSuccess: LinkedHashMap<String, BaseAdProvider>
    private lateinit var mRewardAdId: LinkedHashMap<String, String>

    @JvmOverloads
    fun loadAndShow(activity: Activity, listener: RewardListener? = null) {
        mListener = listener
        // Falls back to an empty id so the later emptiness check and failure reporting see no
        // stale id from a previous call.
        mAdId = NebulaeAdConfig.mAdIdMap[mAlias] ?: ""
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        if (NebulaeAdConfig.mAdIdMap[mAlias].isNullOrEmpty()) {
            Dog.e("请添加激励广告的广告位id")
            listener?.onAdFailedAll("激励广告的广告位id为空")
            return
        }
        val ratios = LinkedHashMap<String, Int>()
        // Replacing the maps, not clearing them, gives each call fresh state; an earlier request
        // still running keeps its own references.
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) {
            cancelConfigTimer()
            //请求还没回来就超时了，此时应该不再执行接下来的方法
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (it is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(it, false)
                // Example: configs A (weight 3), B (weight 1) and C, where C has no loadable
                // provider, give weights {A=3, B=1}, and C is skipped. A repeated SDK name
                // overwrites the earlier entry's value but keeps its first position.
                it.forEach { config ->
                    val loadAdProvider = AdProviderLoader.loadAdProvider(config.sdk)
                    if (loadAdProvider != null) {
                        ratios[config.sdk] = config.weight
                        mRewardAdId[config.sdk] = config.position
                        mProviderConfigsGroup[config.sdk] = loadAdProvider
                    }
                }
                realLoad(activity, ratios, listener)
            } else {
                //接口请求异常统计
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败")
            }
        }
    }

    /**
     * Uses the stored listener because the timer fires outside any loadAndShow call.
     */
    override fun onConfigTimeout() {
        super.onConfigTimeout()
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    @JvmOverloads
    fun loadAndShow(activity: Activity, adId: String, listener: RewardListener? = null) {
        mAdId = adId
        mListener = listener
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        if (mAdId.isEmpty()) {
            listener?.onAdFailedAll("未配置对应的广告ID")
            return
        }
        val ratios = LinkedHashMap<String, Int>()
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) {
            cancelConfigTimer()
            //请求还没回来就超时了，此时应该不再执行接下来的方法
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (it is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(it, false)
                it.forEach { config ->
                    val loadAdProvider = AdProviderLoader.loadAdProvider(config.sdk)
                    if (loadAdProvider != null) {
                        ratios[config.sdk] = config.weight
                        mRewardAdId[config.sdk] = config.position
                        mProviderConfigsGroup[config.sdk] = loadAdProvider
                    }
                }
                realLoad(activity, ratios, listener)
            } else {
                //接口请求异常统计
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败")
            }
        }
    }

    private fun realLoad(activity: Activity, ratios: LinkedHashMap<String, Int>, listener: RewardListener?) {
        startTimer()
        // Empty when no config entry had a loadable SDK, so the load timer just started is
        // cancelled before failing.
        if (mProviderConfigsGroup.isEmpty()) {
            //什么广告也没有分配到,直接记录请求异常
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        } else {
            // Chosen from the weights map, so with {A=3, B=1} the choice depends on
            // DispatchAdUtil's handling of those weights under this alias.
            firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, ratios) ?: ""
            // Iterates over a copy, so the loop is not disturbed if the provider map changes while
            // launches run.
            for ((adProviderType, adProvider) in LinkedHashMap(mProviderConfigsGroup)) {
                launch(adProviderType) {
                    start(activity, ratios, adProvider, adProviderType, listener)
                }
            }
        }
    }

    private fun start(activity: Activity, ratios: LinkedHashMap<String, Int>,
                      adProvider: BaseAdProvider, adProviderType: String, listener: RewardListener?) {
        // timeListener is a single shared field, so each provider started overwrites it, and it
        // ends up holding the last one's listener.
        timeListener = RewardProLoadListener(listener, adProviderType, adProvider, activity, ratios)
        // The entry exists because the id is stored together with the provider for the same SDK
        // key.
        val rewardAdId = mRewardAdId[adProviderType].toString()
        adProvider.requestAndShowRewardAd(activity, adProviderType, rewardAdId, "ad_inter", timeListener as RewardListener)
    }
}
