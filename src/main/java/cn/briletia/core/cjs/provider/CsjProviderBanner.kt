/*
 * Loads a single express banner through the ad SDK, keeps the ad object and its rendered view in
 * two fields, and later places that view into a container on request. loadBannerAd first clears
 * any earlier ad, requests one ad, then attaches interaction, dislike and download listeners
 * before starting the render. Only a successful render stores the view and reports the banner as
 * loaded, so showBannerAd has something to add only after that. Every SDK event is passed on to
 * the BannerListener through the base class callbacks, and destroyBannerAd releases the ad and
 * clears both fields.
 */
package cn.briletia.core.cjs.provider

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.manager.CsjSetting
import com.bykv.vk.openvk.TTAdLoadType
import com.bykv.vk.openvk.TTAppDownloadListener
import com.bykv.vk.openvk.TTNtExpressObject
import com.bykv.vk.openvk.TTVfDislike
import com.bykv.vk.openvk.TTVfNative
import com.bykv.vk.openvk.VfSlot

/**
 * 穿山甲横幅广告
 */
abstract class CsjProviderBanner : BaseAdProvider() {
    /**
     * Holds the ad from the last load that returned a non-empty list; it is null before any load,
     * after destroyBannerAd, and after an error or a failed render.
     */
    private var mTTNativeExpressBannerAd: TTNtExpressObject? = null
    /**
     * Set only in onRenderSuccess, so a loaded but not yet rendered ad leaves this null and
     * showBannerAd adds nothing.
     */
    private var mBannerView: View? = null
    override fun loadBannerAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        id: String,
        container: ViewGroup,
        listener: BannerListener
    ) {
        // Releases any earlier ad first, so a repeated load does not keep the old object alive or
        // let its view be shown again.
        destroyBannerAd()
        // The ad count is 1 because only adList[0] is used; the express size comes from
        // CsjProvider.Banner, and the image size is fixed at 640 by 320.
        val adSlot = VfSlot.Builder()
            .setCodeId(id)
            .setSupportDeepLink(CsjProvider.Banner.supportDeepLink)
            .setAdCount(1)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setExpressViewAcceptedSize(CsjProvider.Banner.expressViewAcceptedSizeWidth, CsjProvider.Banner.expressViewAcceptedSizeHeight)
            .setImageAcceptedSize(640, 320)
            .build()
        // A native loader is created from the given activity on each load, and the results arrive
        // later through this listener.
        CsjSetting.mTTAdManager.createVfNative(activity).loadBnExpressVb(adSlot, object : TTVfNative.NtExpressVfListener {
            override fun onError(errorCode: Int, errorMsg: String) {
                // Clears state on error so that a view kept from an earlier load cannot be shown
                // after the failure is reported.
                destroyBannerAd()
                callbackBannerFailed(adProviderType, alias, listener, errorCode, errorMsg)
            }

            override fun onNtExpressVnLoad(adList: MutableList<TTNtExpressObject>?) {
                // A null or empty list counts as a failure with code -1, so the listener is not
                // left waiting.
                if (adList.isNullOrEmpty()) {
                    callbackBannerFailed(adProviderType, alias, listener, -1, "请求成功，但是返回的list为空")
                } else {
                    mTTNativeExpressBannerAd = adList[0]
                    mTTNativeExpressBannerAd?.setExpressInteractionListener(object : TTNtExpressObject.NtInteractionListener {
                        override fun onClicked(view: View?, type: Int) {
                            callbackBannerClicked(adProviderType, listener)
                        }

                        override fun onShow(view: View?, type: Int) {
                            callbackBannerExpose(adProviderType, listener)
                        }

                        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                            // Loaded is reported only after rendering, not when the list arrives,
                            // so a caller that shows the banner on that callback finds the view
                            // set.
                            mBannerView = view
                            callbackBannerLoaded(adProviderType, alias, listener)
                        }

                        override fun onDismiss() {
                            callbackBannerClosed(adProviderType, listener)
                        }

                        override fun onRenderFail(view: View?, errorMsg: String, errorCode: Int) {
                            // A failed render releases the ad, so nothing half-rendered stays
                            // held.
                            destroyBannerAd()
                            callbackBannerFailed(adProviderType, alias, listener, errorCode, errorMsg)
                        }
                    })

                    //点击dislike后移除并关闭广告
                    mTTNativeExpressBannerAd?.setDislikeCallback(activity, object : TTVfDislike.DislikeInteractionCallback {
                        override fun onShow() {}
                        // Choosing a dislike reason empties the container, releases the ad and
                        // reports the banner as closed; onShow and onCancel do nothing.
                        override fun onSelected(position: Int, value: String, enforce: Boolean) {
                            container.removeAllViews()
                            destroyBannerAd()
                            callbackBannerClosed(adProviderType, listener)
                        }

                        override fun onCancel() {}
                    })
                    //开始渲染广告
                    mTTNativeExpressBannerAd?.render()

                    //处理下载安装回调
                    mTTNativeExpressBannerAd?.setDownloadListener(object : TTAppDownloadListener {
                        override fun onIdle() {
                            // NOP
                        }

                        // Forwarded as a start-download event each time the SDK reports active
                        // progress; paused, failed and idle states are not forwarded.
                        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                            callbackStartDownload(adProviderType, listener)
                        }

                        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                            // NOP
                        }

                        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                            // NOP
                        }

                        override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
                            callbackFinishDownload(adProviderType, listener)
                        }

                        override fun onInstalled(fileName: String?, appName: String?) {
                            callbackFinishInstall(adProviderType, listener)
                        }
                    })
                }
            }
        })
    }

    override fun showBannerAd(container: ViewGroup) {
        // Emptying the target first leaves this banner as the only child.
        container.removeAllViews()
        // 解决加入到新view的parent还是旧的
        (mBannerView?.parent as? ViewGroup)?.removeAllViews()
        // If no render has succeeded, the container is left empty.
        mBannerView?.let { container.addView(it) }
    }

    /**
     * Releases the ad object and drops its view, so showBannerAd adds no dead ad.
     */
    override fun destroyBannerAd() {
        mTTNativeExpressBannerAd?.destroy()
        mTTNativeExpressBannerAd = null
        mBannerView = null
    }
}
