/*
 * Loads, shows and destroys interstitial ads through shared singleton state. A loadAd overload
 * resolves the ad id, checks initialization, resets the per-load maps, starts the config timer and
 * asks NebulaeRepository for config with a callback. realLoad then requests every entry of
 * mProviderConfigsGroup in parallel. load binds each provider request to a fresh
 * InterLoadListener. show and destroy act only on mAdProvider, so they do nothing until it is set.
 */
package cn.briletia.core.helper

import android.app.Activity

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.listener.InterListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.gumpert.common.utils.Dog

object AdInterHelper : BaseHelper() {
    internal var mAlias = "ad_inter"

    private var mListener: BaseListener? = null
    /**
     * Reset to false at the start of every accepted load.
     */
    internal var isLoad = false
    internal var mAdId: String = ""

    internal var firstAdProviderType: String = ""

    internal var mAdProvider: BaseAdProvider? = null

    /**
     * On config timeout this is set to an empty ConfigsGroup flagged true.
     */
    internal lateinit var mConfigsGroup: AConfigsGroup
    /**
     * These lateinit maps exist only after a loadAd call passes its checks; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var mInterAdId: LinkedHashMap<String, String>
    internal lateinit var mLoadSuccess: LinkedHashMap<String, BaseAdProvider>
    internal lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>

    fun loadAd(activity: Activity, listener: InterListener? = null) {
        mListener = listener
        // Assigned before the init check, so mAdId holds the mapped id, or "" when the key is
        // absent, even if loading stops here.
        mAdId = NebulaeAdConfig.mAdIdMap["ad_inter"] ?: ""
        if (!NebulaeManager.isInitialized()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        // isNullOrEmpty treats a missing key and an empty value alike; both fail before any timer
        // starts.
        if (NebulaeAdConfig.mAdIdMap["ad_inter"].isNullOrEmpty()) {
            Dog.e("请添加插屏广告的广告位id")
            listener?.onAdFailedAll("插屏广告的广告位id为空")
            return
        }
        isLoad = false
        // Fresh maps replace the previous load's entries, so each load starts empty.
        mProviderConfigsGroup = LinkedHashMap()
        mInterAdId = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()

        val ratioMap = LinkedHashMap<String, Int>()

        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(
            mAdId,
            InterConfigCallback(activity, ratioMap, listener)
        )
    }

    /**
     * Reports failure for the current mAdId, stores an empty config group and notifies the
     * listener.
     */
    override fun onConfigTimeout() {
        super.onConfigTimeout()
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    /**
     * Takes the id directly instead of reading NebulaeAdConfig, so only emptiness is checked.
     */
    fun loadAd(activity: Activity, adId: String, listener: InterListener? = null) {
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
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mInterAdId = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()

        startConfigTimer()

        val ratioMap = LinkedHashMap<String, Int>()

        NebulaeRepository.getNebulaeConfig(
            mAdId,
            LoadAdCallback(activity, ratioMap, listener)
        )
    }

    internal fun realLoad(activity: Activity, ratioMap: LinkedHashMap<String, Int>, listener: InterListener?) {
        //请求超时定时器
        startTimer()
        // With no providers, the timer just started is cancelled before failure is reported.
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        // Falls back to "" when DispatchAdUtil returns null.
        firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, ratioMap) ?: ""
        // Request every configured provider in parallel
        for (item in mProviderConfigsGroup) {
            launch(item.key, RealLoadAction(activity, item, ratioMap, listener))
        }
    }

    internal fun load(
        activity: Activity,
        position: String,
        ratioMap: LinkedHashMap<String, Int>,
        adProvider: BaseAdProvider,
        adProviderType: String,
        listener: InterListener?
    ) {
        // The listener is kept in timeListener and cast back to InterListener for the request.
        timeListener = InterLoadListener(listener, adProviderType, adProvider, ratioMap)
        adProvider.requestInterAd(
            activity,
            adProviderType,
            "ad_inter",
            position,
            timeListener as InterListener
        )
    }

    fun show(activity: Activity) {
        mAdProvider?.showInterAd(activity)
    }

    fun destroy() {
        mAdProvider?.destroyInterAd()
        // Clearing the reference makes later show and destroy calls no-ops.
        mAdProvider = null
    }
}
