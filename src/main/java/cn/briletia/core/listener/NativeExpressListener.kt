/*
 * Declares callbacks for native express ad events, from loading through show, click, close and
 * rendering to the stages of video playback. Every callback has an empty default body, so an
 * implementer overrides only the events it needs. Each call carries a providerType string beside a
 * nullable ad, so handlers must null-check the ad before using it.
 */
package cn.briletia.core.listener

import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import com.qq.e.comm.util.AdError

interface NativeExpressListener : BaseListener {

    /**
     * Delivers the loaded ads as one batch; the list itself is nullable, so a handler must cope
     * with null as well as an empty list.
     */
    fun onNativeAdLoaded(
        providerType: String,
        adList: MutableList<NebulaeNativeAd>?
    ) {
    }

    /**
     * 广告成功展示回调
     */
    fun onAdShow(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    /**
     * 广告被关闭回调
     */
    fun onAdClosed(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    /**
     * 广告被点击回调
     */
    fun onAdClicked(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    /**
     * 广告渲染失败回调
     */
    fun onAdRenderFail(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    /**
     * 广告渲染成功回调
     */
    fun onAdRenderSuccess(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    /**
     * 广告的视频素材缓存完成回调
     */
    fun onVideoCached(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    /**
     * 视频准备就绪回调，videoDuration 为视频时长
     */
    fun onVideoReady(
        providerType: String,
        videoDuration: Long,
        adObject: NebulaeNativeAd?
    ) {
    }

    fun onVideoLoading(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    fun onVideoStart(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    fun onVideoPause(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    fun onVideoComplete(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    fun onVideoInit(
        providerType: String,
        adObject: NebulaeNativeAd?
    ) {
    }

    /**
     * Unlike the ad, the AdError argument is non-nullable, so a handler can read it without a null
     * check.
     */
    fun onVideoError(
        providerType: String,
        error: AdError,
        adObject: NebulaeNativeAd?
    ) {
    }
}
