/*
 * Loads a batch of Kuaishou feed ads at the configured width and reports the whole list in one
 * loaded callback. It then attaches a listener to each ad that reports clicks, shows and
 * dislike-closes, each with a NebulaeNativeAd wrapping that ad. The listener of the latest request
 * is also kept in the companion's mListener, which all instances share, so each new request
 * replaces it. nativeExpressAdIsBelongTheProvider checks whether a given ad object is a KsFeedAd.
 */
package cn.briletia.core.ks.provider

import android.app.Activity

import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.manager.KsSetting
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.core.utils.ext.dpToPx

import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

abstract class KsProviderNativeExpress : KsProviderInter() {


    /**
     * Being in the companion, this is one value for the whole process, not one per provider
     * instance.
     */
    companion object {
        // 当前请求的回调接口
        lateinit var mListener: NativeExpressListener
    }

    override fun getNativeExpressAdList(
        activity: Activity,
        adProviderType: String,
        alias: String,
        id: String,
        adCount: Int,
        listener: NativeExpressListener
    ) {
        // 检查id
        if (id.isEmpty()) {
            // An empty id fails before the listener is stored, so mListener keeps the previous
            // request's listener.
            callbackNativeExpressFailed(
                adProviderType,
                alias,
                listener,
                null,
                "请求id为空"
            )
            return
        }
        // Start is reported before the listener is stored and the scene is built.
        callbackNativeExpressStartRequest(adProviderType, alias, listener)
        // 保存回调接口
        mListener = listener

        // 描述请求的场景
        val scene = KsScene.Builder(id.toLong())
            .setBackUrl("ksad://returnback")
            .width(dpToPx(activity, NebulaeAdConfig.NativeExpress.width ?: 0))// 配置的宽度为dp，转换为px
            .adNum(adCount)
            .build()
        // A config feed ad is requested here, with adCount as the number of ads wanted.
        KsSetting.mKsManager?.loadConfigFeedAd(scene, object : KsLoadManager.FeedAdListener {
            override fun onError(code: Int, msg: String) {
                // 错误回调
                callbackNativeExpressFailed(adProviderType, alias, listener, code, msg)
            }

            override fun onFeedAdLoad(ksFeedAds: MutableList<KsFeedAd>?) {
                // A null and an empty list are both failures, reported with no code.
                if (ksFeedAds.isNullOrEmpty()) {
                    // 加载成功但是返回列表为空
                    callbackNativeExpressFailed(
                        adProviderType,
                        alias,
                        listener,
                        null,
                        "请求成功，但是返回的list为空"
                    )
                    return
                }
                // The listener receives the raw KsFeedAd list, while the per-ad events below pass
                // wrappers.
                callbackNativeExpressLoaded(adProviderType, alias, listener, ksFeedAds)
                for (ksFeedAd in ksFeedAds) {
                    // One wrapper is made per ad and captured by that ad's listener, so each event
                    // carries the wrapper of the ad that raised it.
                    val adObject = NebulaeNativeAd(ksFeedAd, adProviderType)
                    ksFeedAd.setAdInteractionListener(object : KsFeedAd.AdInteractionListener{
                        override fun onAdClicked() {
                            // 点击
                            callbackNativeExpressClicked(adProviderType, adObject, listener)
                        }
                        override fun onAdShow() {
                            // 展示
                            callbackNativeExpressShow(adProviderType, adObject, listener)
                        }
                        // Choosing dislike is reported to the listener as closing the ad.
                        override fun onDislikeClicked() {
                            // 关闭
                            callbackNativeExpressClosed(adProviderType, adObject, listener)
                        }
                        // Download dialog events are not forwarded.
                        override fun onDownloadTipsDialogShow() {

                        }
                        override fun onDownloadTipsDialogDismiss() {

                        }
                    })
                }
            }
        })
    }

    /**
     * 销毁广告
     */
    override fun destroyNativeExpressAd(adObject: Any) {
    }

    /**
     * 职责：判断广告是否属于当前服务商
     */
    override fun nativeExpressAdIsBelongTheProvider(adObject: Any): Boolean {
        // Any object of another type returns false and also writes an error log entry.
        val isNativeAd = adObject is KsFeedAd
        if (!isNativeAd) {
            Dog.e("当前广告不是KsFeedAd类型广告")
        }
        return isNativeAd
    }
}
