/*
 * Load callbacks for reward video ads: besides the inherited SDK state error, they signal that a
 * video is cached and that an ad is ready.
 */
package cn.briletia.gumpert.advertisment.thirdparty.callback.ad.load.video

import cn.briletia.gumpert.advertisment.thirdparty.ad.video.SdkRewardVideoAd
import cn.briletia.gumpert.advertisment.thirdparty.callback.ad.load.IAdLoadCallback

/**
 * <pre>
 * desc   : 激励视频加载的回调
 * </pre>
 */
interface IRewardVideoAdLoadCallback : IAdLoadCallback {
    fun onAdVideoCached()
    /**
     * Hands over the ad object that the caller then plays with SdkRewardVideoAd.show.
     */
    fun onAdVideoReady(ad: SdkRewardVideoAd)
}
