/*
 * Loads a rewarded ad for one slot: it fetches the slot's remote config, turns each entry into a
 * provider keyed by its sdk name, and asks every provider to request an ad. Both loadAd overloads
 * reset the shared maps and flag, start a config timer and pass the config on to realLoad. If the
 * timer fires first, onConfigTimeout reports failure and the late config callback is ignored.
 * realLoad starts the load timer, records a weighted first choice and calls start for each
 * provider, which attaches a RewardLoadListener to that provider's request.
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
 * Being a singleton, every load shares the fields below, so a second loadAd call replaces the maps
 * and listener of the first.
 */
object AdRewardHelper : BaseHelper() {

    internal var isLoad = false

    internal var mAdProvider: BaseAdProvider? = null

    private var mListener: BaseListener? = null

    /**
     * Slot id used for the config request and for failure reports; empty until a loadAd call sets
     * it.
     */
    internal var mAdId: String = ""

    /**
     * Provider type picked by weight in realLoad, or empty when nothing is picked.
     */
    internal var firstAdProviderType: String = ""

    internal lateinit var mConfigsGroup: AConfigsGroup
    internal lateinit var mLoadSuccess: LinkedHashMap<String, BaseAdProvider>
    /**
     * Holds only entries whose provider loaded, so it, ratioMap and mRewardAdId always share the
     * same sdk keys.
     */
    internal lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>
    internal lateinit var mRewardAdId: LinkedHashMap<String, String>
    internal var mAlias = "ad_reward"

    fun loadAd(
        activity: Activity,
        adId: String,
        listener: RewardListener? = null
    ) {
        mAdId = adId
        mListener = listener

        // Checked before any state is reset, so an early return leaves the previous load's maps in
        // place.
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }

        if (mAdId.isEmpty()) {
            listener?.onAdFailedAll("未配置对应的广告ID")
            return
        }


        isLoad = false
        // Fresh maps on each call, so providers from an earlier slot are not requested again.
        this.mProviderConfigsGroup = LinkedHashMap()
        this.mLoadSuccess = LinkedHashMap()
        this.mRewardAdId = LinkedHashMap()
        startConfigTimer()
        val ratioMap = LinkedHashMap<String, Int>()
        NebulaeRepository.getNebulaeConfig(mAdId) { configsGroup ->
            cancelConfigTimer()
            // configTimeout is true once onConfigTimeout has run; the late result is then dropped
            // so the listener never gets a second outcome.
            if (!configTimeout) { //回调成功
                if (configsGroup is ConfigsGroup) {

                    mConfigsGroup = AConfigsGroup(configsGroup, false)

                    // Example: entries A (weight 3) and B (weight 1), where B's provider fails to
                    // load, give ratioMap {A=3}, so only A is requested. A repeated sdk overwrites
                    // the earlier weight and position but keeps its first place in the order.
                    for (adConfig in configsGroup) {
                        val adProvider = AdProviderLoader.loadAdProvider(adConfig.sdk)
                        if (adProvider != null) {
                            ratioMap[adConfig.sdk] = adConfig.weight
                            mRewardAdId[adConfig.sdk] = adConfig.position
                            mProviderConfigsGroup[adConfig.sdk] = adProvider
                        }
                    }
                    realLoad(activity, ratioMap, listener)
                } else {
                    upInfoFail(mAdId)
                    mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                    listener?.onAdFailedAll("请求失败")
                }
            }
        }
    }

    /**
     * Runs when the config timer fires before the callback, reporting failure to the listener
     * saved by loadAd and storing an empty config group marked as failed.
     */
    override fun onConfigTimeout() {
        super.onConfigTimeout()
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    fun loadAd(activity: Activity, listener: RewardListener? = null) {
        mListener = listener
        // Looks the slot id up by alias, so this overload needs an id registered under that key
        // beforehand.
        mAdId = NebulaeAdConfig.mAdIdMap[mAlias] ?: ""
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        val rewardAdId = NebulaeAdConfig.mAdIdMap[mAlias]
        if (rewardAdId.isNullOrEmpty()) {
            Dog.e("请添加激励广告的广告位id")
            listener?.onAdFailedAll("激励广告的广告位id为空")
            return
        }

        isLoad = false
        this.mProviderConfigsGroup = LinkedHashMap()
        this.mLoadSuccess = LinkedHashMap()
        this.mRewardAdId = LinkedHashMap()
        startConfigTimer()
        val ratioMap = LinkedHashMap<String, Int>()
        NebulaeRepository.getNebulaeConfig(mAdId) { configsGroup ->
            cancelConfigTimer()
            if (!configTimeout) { //回调成功
                if (configsGroup is ConfigsGroup) {

                    mConfigsGroup = AConfigsGroup(configsGroup, false)

                    configsGroup.forEach {
                        val adProvider = AdProviderLoader.loadAdProvider(it.sdk)
                        if (adProvider != null) {
                            ratioMap[it.sdk] = it.weight
                            mRewardAdId[it.sdk] = it.position
                            mProviderConfigsGroup[it.sdk] = adProvider
                        }
                    }
                    realLoad(activity, ratioMap, listener)
                } else {
                    upInfoFail(mAdId)
                    mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                    listener?.onAdFailedAll("请求失败")
                }
            }
        }
    }

    /**
     * Needs the maps filled by loadAd; an empty provider map cancels the load timer it just
     * started and fails at once.
     */
    internal fun realLoad(activity: Activity, ratioMap: LinkedHashMap<String, Int>, listener: RewardListener?) {

        startTimer()
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        // Only records the weighted choice; every provider is still requested below.
        val adProviderType: String? = DispatchAdUtil.getAdProvider(mAlias, ratioMap)
        firstAdProviderType = adProviderType ?: ""

        // Iterates over a copy, so changes to the map while requests launch don't disturb the
        // loop.
        for (providerConfig in LinkedHashMap(this.mProviderConfigsGroup)) {
            launch(providerConfig.key) {
                start(activity, ratioMap, providerConfig.value, providerConfig.key, listener)
            }
        }
    }

    internal fun start(
        activity: Activity,
        ratioMap: LinkedHashMap<String, Int>,
        adProvider: BaseAdProvider,
        adProviderType: String,
        listener: RewardListener?
    ) {
        // Overwritten for each provider, so it ends up holding the listener of the last one
        // started.
        timeListener = RewardLoadListener(
            listener,
            adProviderType,
            adProvider,
            ratioMap
        )
        // Every key here was added together with its position in loadAd, so the lookup finds an
        // id.
        val adId = mRewardAdId[adProviderType].toString()
        adProvider.requestRewardAd(activity, adProviderType, adId, "ad_inter", timeListener as RewardListener)
    }

    /**
     * Does nothing while mAdProvider is null.
     */
    fun show(activity: Activity) {
        mAdProvider?.showRewardAd(activity)
    }

    /**
     * Clearing the reference turns later show calls into no-ops.
     */
    fun destroy() {
        mAdProvider?.destroyInterAd()
        mAdProvider = null
    }

}
