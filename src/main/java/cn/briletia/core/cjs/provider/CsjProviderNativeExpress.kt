/*
 * Loads native express ads through the VfSlot and TTVfNative SDK and forwards every SDK event to
 * the inherited callbackNativeExpress and download helpers. getNativeExpressAdList first reports
 * the request start, then builds a slot. On success it attaches click, show, render, dislike and
 * download listeners to each returned ad before reporting the whole list as loaded. Each ad is
 * wrapped once in a NebulaeNativeAd, so all of that ad's later events carry the same wrapper.
 * destroyNativeExpressAd and nativeExpressAdIsBelongTheProvider accept any object but act only on
 * TTNtExpressObject instances.
 */
package cn.briletia.core.cjs.provider

import android.app.Activity
import android.view.View

import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.manager.CsjSetting
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.gumpert.common.utils.Dog

import com.bykv.vk.openvk.TTAdLoadType
import com.bykv.vk.openvk.TTAppDownloadListener
import com.bykv.vk.openvk.TTNtExpressObject
import com.bykv.vk.openvk.TTVfDislike
import com.bykv.vk.openvk.TTVfNative
import com.bykv.vk.openvk.VfSlot

abstract class CsjProviderNativeExpress : CsjProviderInter() {

    companion object {
        /**
         * Shared by every instance through the companion and replaced on each call to
         * getNativeExpressAdList, so it holds only the most recent request's listener; reading it
         * before any request has run throws, as with any unset lateinit property.
         */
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
        // The start callback fires before the slot is built, so every failure or loaded callback
        // reported below comes after it.
        callbackNativeExpressStartRequest(adProviderType, alias, listener)
        mListener = listener
        //创建参数对象
        val adSlot = VfSlot.Builder()
            .setCodeId(id)
            .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求为实时加载
            .setSupportDeepLink(CsjProvider.NativeExpress.supportDeepLink)
            .setAdCount(adCount)
            .setExpressViewAcceptedSize(
                NebulaeAdConfig.NativeExpress.width?.toFloat() ?: 0f,
                0f
            ) //期望模板广告view的size,单位dp
            .build()
        // The width falls back to 0f when the config width is null, and the height is always 0f;
        // for example, a config width of 360 gives an accepted size of 360f by 0f. A new
        // TTVfNative is created from the activity for each request.
        CsjSetting.mTTAdManager.createVfNative(activity)
            .loadNtExpressVn(adSlot, object : TTVfNative.NtExpressVfListener {
                // Load errors pass the SDK's code and message straight through, and no ad wrappers
                // are created on this path.
                override fun onError(errorCode: Int, errorMsg: String) {
                    callbackNativeExpressFailed(
                        adProviderType,
                        alias,
                        listener,
                        errorCode,
                        errorMsg
                    )
                }

                override fun onNtExpressVnLoad(ads: List<TTNtExpressObject>) {
                    // An empty success is treated as a failure with code -1, and the return keeps
                    // callbackNativeExpressLoaded from running with no ads.
                    if (ads.isEmpty()) {
                        callbackNativeExpressFailed(
                            adProviderType,
                            alias,
                            listener,
                            -1,
                            "请求成功，但是返回的list为空"
                        )
                        return
                    }
                    ads.forEach {
                        // One wrapper per ad, captured by the click, show, render and dislike
                        // listeners below, so a consumer can match those events to the same
                        // object.
                        val adObject = NebulaeNativeAd(it, adProviderType)
                        it.setExpressInteractionListener(object :
                            TTNtExpressObject.ExpressNtInteractionListener {
                                override fun onClicked(view: View?, type: Int) {
                                    callbackNativeExpressClicked(adProviderType, adObject, listener)
                                }

                                override fun onShow(view: View?, type: Int) {
                                    callbackNativeExpressShow(adProviderType, adObject, listener)
                                }

                                override fun onRenderSuccess(
                                    view: View?,
                                    width: Float,
                                    height: Float,
                                ) {
                                    callbackNativeExpressRenderSuccess(
                                        adProviderType,
                                        adObject,
                                        listener
                                    )
                                }

                                // The SDK's render error message and code are dropped here; only
                                // the wrapper reaches callbackNativeExpressRenderFail.
                                override fun onRenderFail(view: View?, errorMsg: String?, errorCode: Int) {
                                    callbackNativeExpressRenderFail(
                                        adProviderType,
                                        adObject,
                                        listener
                                    )
                                }
                            })
                        // Only onSelected maps to a close; cancelling or showing the dislike
                        // dialog reports nothing.
                        it.setDislikeCallback(
                            activity,
                            object : TTVfDislike.DislikeInteractionCallback {
                                override fun onSelected(
                                    position: Int,
                                    value: String?,
                                    enforce: Boolean
                                ) {
                                    callbackNativeExpressClosed(adProviderType, adObject, listener)
                                }

                                override fun onCancel() {
                                }

                                override fun onShow() {
                                }
                            }
                        )
                        // Download callbacks report only the provider type, not the ad.
                        // onDownloadActive forwards on every call, so callbackStartDownload runs
                        // as often as the SDK reports progress, while idle, paused and failed
                        // states are ignored.
                        it.setDownloadListener(object : TTAppDownloadListener {
                            override fun onDownloadActive(
                                totalBytes: Long,
                                currBytes: Long,
                                fileName: String?,
                                appName: String?
                            ) {
                                callbackStartDownload(adProviderType, listener)
                            }

                            override fun onIdle() {

                            }

                            override fun onDownloadPaused(
                                totalBytes: Long,
                                currBytes: Long,
                                fileName: String?,
                                appName: String?
                            ) {
                            }

                            override fun onDownloadFailed(
                                totalBytes: Long,
                                currBytes: Long,
                                fileName: String?,
                                appName: String?
                            ) {
                            }

                            override fun onDownloadFinished(
                                totalBytes: Long,
                                fileName: String?,
                                appName: String?
                            ) {
                                callbackFinishDownload(adProviderType, listener)
                            }

                            override fun onInstalled(fileName: String?, appName: String?) {
                                callbackFinishInstall(adProviderType, listener)
                            }
                        })
                    }
                    // Reached only after every ad in the list has its listeners attached, so
                    // render events triggered later by the consumer on the loaded ads reach the
                    // callbacks above.
                    callbackNativeExpressLoaded(adProviderType, alias, listener, ads)
                }

            })
    }

    override fun destroyNativeExpressAd(adObject: Any) {
        // Objects of any other type are ignored without logging.
        if (adObject is TTNtExpressObject) {
            adObject.destroy()
        }
    }

    override fun nativeExpressAdIsBelongTheProvider(adObject: Any): Boolean {
        // The type test is the result; also only adds a log entry when it is false.
        return (adObject is TTNtExpressObject).also {
            if (!it) {
                Dog.e("当前广告不是TTNativeExpressAd类型广告")
            }
        }
    }
}
