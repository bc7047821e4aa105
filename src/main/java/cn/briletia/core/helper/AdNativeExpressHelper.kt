/*
 * Loads native express ads for one ad slot and keeps the ads that come back. getExpressList
 * fetches the slot's remote config and registers each entry whose sdk has a loadable provider.
 * getDataForProvider then starts one request per registered provider, and each request reports
 * through its own NativeExpressLoadListener that holds this helper. The per-sdk maps are rebuilt
 * on every getExpressList call. A config timer guards the fetch: if it fires first,
 * onConfigTimeout reports failure and the late callback is dropped. The companion shows or
 * destroys an already-loaded NebulaeNativeAd without needing a helper instance.
 */
package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup

import cn.briletia.core.base.express.NativeExpressTemplate
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.model.bean.Tracker
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.gumpert.common.utils.Dog

import java.lang.ref.WeakReference

class AdNativeExpressHelper(activity: Activity) : BaseHelper() {
	/**
	 * Held weakly so the helper does not keep the Activity alive; if it has been collected,
	 * getExpressListForMap returns before asking the provider for ads.
	 */
	private var mActivity: WeakReference<Activity> = WeakReference(activity)
	internal var mAlias = "ad_native_express"
	internal var mAdId: String = "" // 广告位id
	/** 模板id */
	private lateinit var mNativeExpressId: LinkedHashMap<String, String>

	/**
	 * 最终展示 只保存成功获取到的数据
	 */
	internal lateinit var mLoadSuccessData: LinkedHashMap<String, MutableList<NebulaeNativeAd>?>
	/**
	 * 广告数量
	 */
	private lateinit var mNumber: LinkedHashMap<String, Int>
	/**
	 * 优先级和广告商id集合
	 */
	private lateinit var mRatioMap: LinkedHashMap<String, Int>
	/** 多个广告数据 上次成功的数据 */
	internal var mAdList: ArrayList<NebulaeNativeAd> = arrayListOf()
	/** 广告商配置 */
	internal lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>
	internal lateinit var mConfigsGroup: AConfigsGroup

	private var mListener: NativeExpressListener? = null
	internal var isLoad = false // 请求广告是否结束
	/** 优先级最高的广告 id */
	internal var firstAdProviderType = ""

	/** 点击广告 */
	internal var clickAd: Tracker? = null

	private val defaultAdCount = 1 // 默认广告数量
	/**
	 * Sets mListener and mAdId before the early checks, so a later onConfigTimeout or upInfoFail
	 * uses this request's listener and slot id.
	 */
	fun getExpressList(listener: NativeExpressListener?=null) {
		mListener = listener
		mAdId = (NebulaeAdConfig.mAdIdMap["ad_native_express"] ?: "")
		if (!NebulaeManager.isInitialized()) {
			listener?.onAdFailedAll("星云广告未初始化")
			return
		}
		if (NebulaeAdConfig.mAdIdMap["ad_native_express"].isNullOrEmpty()) {
			// 当前没有配置广告位
			Dog.e("请添加信息流广告的广告位id")
			listener?.onAdFailedAll("信息流广告的广告位id为空")
			return
		}
		clickAd = null
		// 初始化
		isLoad=false
		// The maps are replaced, not cleared, so every lateinit map is initialized before the
		// config callback or getDataForProvider reads it.
		mProviderConfigsGroup = linkedMapOf()
		mNativeExpressId = linkedMapOf()
		mLoadSuccessData = linkedMapOf()
		mNumber = linkedMapOf()
		mRatioMap = linkedMapOf()
		mAdList = arrayListOf()
		startConfigTimer()
		NebulaeRepository.getNebulaeConfig(mAdId) {
			cancelConfigTimer()
			// Once the timer has fired, onConfigTimeout has already reported failure, so returning
			// here avoids a second failure or a load after the timeout.
			if (configTimeout) return@getNebulaeConfig

			if (it is ConfigsGroup) {
				mConfigsGroup = AConfigsGroup(it, false)
				// Entries whose sdk has no loadable provider are skipped entirely; a repeated sdk
				// overwrites the earlier entry, so the last one wins.
				it.forEach {
					val provider = AdProviderLoader.loadAdProvider(it.sdk)
					if (provider != null) {
						mRatioMap[it.sdk] = it.weight
						mNumber[it.sdk] = it.number
						mNativeExpressId[it.sdk] = it.position
						mProviderConfigsGroup[it.sdk] = provider
					}
				}
				getDataForProvider(listener)
			} else {
				upInfoFail(mAdId)
				mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
				listener?.onAdFailedAll("请求失败")
			}
		}
	}

	fun getExpressList(adId: String, listener: NativeExpressListener?=null) {
		mListener = listener
		mAdId=adId
		if (!NebulaeManager.isInitialized()) {
			listener?.onAdFailedAll("星云广告未初始化")
			return
		}
		if (mAdId.isEmpty()) {
			// 当前没有配置广告位
			listener?.onAdFailedAll("未配置对应的广告ID")
			return
		}
		clickAd = null
		isLoad = false
		// 初始化
		mProviderConfigsGroup = linkedMapOf()
		mNativeExpressId = linkedMapOf()
		mLoadSuccessData = linkedMapOf()
		mNumber = linkedMapOf()
		mRatioMap = linkedMapOf()
		mAdList = arrayListOf()
		startConfigTimer()
		NebulaeRepository.getNebulaeConfig(mAdId) {
			cancelConfigTimer()
			if (configTimeout) return@getNebulaeConfig

			if (it is ConfigsGroup) {
				mConfigsGroup = AConfigsGroup(it, false)
				it.forEach {
					// Unlike the other overload, the position is stored even when no provider
					// loads; only sdks present in mProviderConfigsGroup are requested later.
					mNativeExpressId[it.sdk] = it.position
					val provider = AdProviderLoader.loadAdProvider(it.sdk)
					if (provider != null) {
						mRatioMap[it.sdk] = it.weight
						mNumber[it.sdk] = it.number
						mProviderConfigsGroup[it.sdk] = provider
					}
				}
				getDataForProvider(listener)
			} else {
				upInfoFail(mAdId)
				mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
				listener?.onAdFailedAll("请求失败")
			}
		}

	}


	/**
	 * Runs when the config timer fires first and gives the same empty, flagged config and failure
	 * callback as a failed fetch.
	 */
	override fun onConfigTimeout() {
		super.onConfigTimeout()
		upInfoFail(mAdId)
		mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
		mListener?.onAdFailedAll("请求失败")
	}

	/**
	 * 通过 LoadAdProvider 取得请求
	 */
	private fun getDataForProvider(listener: NativeExpressListener?=null) {
		// Empty when no config entry had a loadable provider.
		if (mProviderConfigsGroup.isNullOrEmpty()) {
			cancelTimer()
			upInfoFail(mAdId)
			listener?.onAdFailedAll("没有分配任何广告")
			return
		}
		// Picks the top-priority sdk from the weights in mRatioMap, falling back to an empty
		// string when none is returned.
		firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias,mRatioMap) ?: ""
		startTimer()
		mProviderConfigsGroup.forEach { entry ->
			launch(entry.key) {
				getExpressListForMap(
						mRatioMap,
						entry.key,
						mNativeExpressId[entry.key]!!,
						entry.value,
						listener
				)
			}
		}
	}

	/**
	 * 在provider加载 获取模板列表
	 */
	private fun getExpressListForMap(
			ratioMap: LinkedHashMap<String, Int>,
			adProviderType: String,
			adProviderId: String,
			adProvider: BaseAdProvider,
			listener: NativeExpressListener?=null
	) {
		val adCount = mNumber[adProviderType] ?: 0
		// A missing or non-positive count falls back to the default: 0 gives 1, while 3 stays 3.
		val number = if (adCount > 0) adCount else defaultAdCount
		// Each call replaces timeListener, so it holds the listener made most recently; the
		// provider gets that same instance.
		this.timeListener =
				NativeExpressLoadListener(
						listener,
						this,
						ratioMap,
						adProviderType
				)
		adProvider.getNativeExpressAdList(
				mActivity.get() ?: return,
				adProviderType,
				mAlias,
				adProviderId,
				number,
				timeListener as NativeExpressListener
		)
	}
	/**
	 * Destroys every ad in mAdList through the providers, then empties the list.
	 */
	fun destroyAllExpressAd() {
		destroyExpressAd(mAdList)
		mAdList.clear()
	}

	companion object {
		/**
		 * nebulaeNativeAd 广告样式数据
		 * container 广告容器
		 */
		fun show(nebulaeNativeAd:Any?,container:ViewGroup?){
			if(nebulaeNativeAd==null)return
			if(nebulaeNativeAd !is NebulaeNativeAd) return
			if(container==null)return
			val nativeExpressTemplate= NativeExpressTemplate()
			container.removeAllViews()
			val provider=AdProviderLoader.loadAdProvider(nebulaeNativeAd.adProviderType)
			val isMy=provider?.nativeExpressAdIsBelongTheProvider(nebulaeNativeAd.advertising)
			// Only the provider that owns the ad object renders it; otherwise the container is
			// left empty by the removeAllViews call above.
			if(isMy==true){// 所有权是同一个才模板才展示
				val nativeExpressView=nativeExpressTemplate.getNativeExpressView(nebulaeNativeAd.adProviderType)
				nativeExpressView.showNativeExpress(nebulaeNativeAd.adProviderType,nebulaeNativeAd,container)
			}
		}
		/**
		 * 销毁模板
		 */
		fun destroyExpressAd(adObject: NebulaeNativeAd?){
			if(adObject==null)return
			// Every registered provider is asked to destroy the object, not only the provider
			// named by adProviderType.
			AdProviderLoader.mProviders.forEach{
				val provider=AdProviderLoader.loadAdProvider(it.key)
				provider?.destroyNativeExpressAd(adObject.advertising)
			}
		}
		/**
		 * 销毁模板
		 */
		fun destroyExpressAd(adObjectList: List<NebulaeNativeAd>?){
			if(adObjectList.isNullOrEmpty())return
			adObjectList.forEach {
				destroyExpressAd(it)
			}
		}
	}

}
