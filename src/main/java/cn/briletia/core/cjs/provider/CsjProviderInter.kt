/*
 * Loads and shows one full-screen video ad, extending the banner provider so that one subclass
 * serves both formats. requestInterAd drops any held ad, reports that a request has started, and
 * asks the SDK for a video. On load it stores the ad, attaches show, click, complete, close and
 * download listeners, and reports the ad as loaded. showInterAd plays the stored ad, with a scene
 * if CsjProvider.Inter.ritScenes is set, and then drops the reference, so each loaded ad is played
 * at most once unless a new request runs.
 */
package cn.briletia.core.cjs.provider

import android.app.Activity
import cn.briletia.core.listener.InterListener
import cn.briletia.core.manager.CsjSetting
import com.bykv.vk.openvk.TTAdLoadType
import com.bykv.vk.openvk.TTAppDownloadListener
import com.bykv.vk.openvk.TTFullVideoObject
import com.bykv.vk.openvk.TTVfConstant
import com.bykv.vk.openvk.TTVfNative
import com.bykv.vk.openvk.VfSlot

/**
 * 穿山甲全屏视频广告
 */
abstract class CsjProviderInter : CsjProviderBanner() {
    /**
     * Set in onFullVideoVsLoad, and cleared by a new request, by showInterAd and by
     * destroyInterAd.
     */
    private var mFullScreenVideoAd: TTFullVideoObject? = null

    override fun requestInterAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        id: String,
        listener: InterListener
    ) {
        // Clearing the ad first means that a showInterAd call while this request is pending does
        // nothing.
        destroyInterAd()
        // Start is reported before the SDK call, so listeners see it even when the load fails at
        // once.
        callbackFullVideoStartRequest(adProviderType, alias, listener)
        // Size, deep-link support and orientation all come from CsjProvider.Inter.
        val adSlotBuilder = VfSlot.Builder()
            .setCodeId(id)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setSupportDeepLink(CsjProvider.Inter.supportDeepLink)
            .setExpressViewAcceptedSize(CsjProvider.Inter.expressViewAcceptedSizeWidth, CsjProvider.Inter.expressViewAcceptedSizeHeight)
            .setOrientation(CsjProvider.Inter.orientation)
        val vfNative = CsjSetting.mTTAdManager.createVfNative(activity)
        vfNative.loadFullVideoVs(adSlotBuilder.build(), object : TTVfNative.FullScreenVideoAdListener {
            // The held ad was already cleared at the start of the request, so an error leaves
            // nothing to show.
            override fun onError(errorCode: Int, errorMsg: String) {
                callbackFullVideoFailed(adProviderType, alias, listener, errorCode, errorMsg)
            }

            // The no-argument cache callback is ignored; the cache event is reported through the
            // one-argument overload below.
            override fun onFullVideoCached() {
                // NOP
            }

            override fun onFullVideoVsLoad(fullScreenVideoAd: TTFullVideoObject?) {
                // The ad is stored as the SDK gives it, and its listeners are attached through
                // safe calls.
                mFullScreenVideoAd = fullScreenVideoAd
                mFullScreenVideoAd?.setFullScreenVideoAdInteractionListener(object : TTFullVideoObject.FullVideoVsInteractionListener {
                    override fun onShow() {
                        callbackFullVideoShow(adProviderType, listener)
                    }

                    override fun onSkippedVideo() {
                        // NOP
                    }

                    override fun onVideoBarClick() {
                        callbackFullVideoClicked(adProviderType, listener)
                    }

                    override fun onVideoComplete() {
                        callbackFullVideoComplete(adProviderType, listener)
                    }

                    override fun onClose() {
                        callbackFullVideoClosed(adProviderType, listener)
                    }
                })
                // Loaded is reported after the interaction listener is attached but before the
                // download listener is set.
                callbackFullVideoLoaded(adProviderType, alias, listener)

                //处理下载安装回调
                mFullScreenVideoAd?.setDownloadListener(object : TTAppDownloadListener {
                    override fun onIdle() {
                        // NOP
                    }

                    // Each active-progress report becomes a start-download event; paused, failed
                    // and idle states are not forwarded.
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

            // Cached is reported separately from loaded, so callers can wait for the video data
            // before showing it.
            override fun onFullVideoCached(videoAd: TTFullVideoObject?) {
                callbackFullVideoCached(adProviderType, listener)
            }
        })
    }

    override fun showInterAd(activity: Activity) {
        // The scene is read at show time, so changing CsjProvider.Inter.ritScenes after loading
        // still takes effect.
        val ritScenes: TTVfConstant.RitScenes? = CsjProvider.Inter.ritScenes
        if (ritScenes != null) {
            // 穿山甲特有的场景设置
            mFullScreenVideoAd?.showFullVideoVs(activity, ritScenes, null)
        } else {
            mFullScreenVideoAd?.showFullVideoVs(activity)
        }
        // Dropping the reference after playback means that a second call without a new request
        // shows nothing.
        mFullScreenVideoAd = null
    }

    /**
     * Only the reference is dropped here, with no release call made on the SDK object.
     */
    override fun destroyInterAd() {
        mFullScreenVideoAd = null
    }
}
