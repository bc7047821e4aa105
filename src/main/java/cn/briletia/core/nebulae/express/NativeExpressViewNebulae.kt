/*
 * Draws a Nebulae native feed ad into the given container. The ad object is taken from the
 * wrapper, and anything that is not a NebulaeAd is logged and dropped. H5-type ads are passed to
 * NebulaeAdHelper together with the listener. Every other type gets its view from
 * FeedAdViewFactory, and its close button reports the close to the listener; for a video ad the
 * close button also releases the player.
 */
package cn.briletia.core.nebulae.express

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.briletia.core.R
import cn.briletia.core.base.express.BaseNativeExpressView
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.view.FeedAdViewFactory
import cn.briletia.core.utils.ext.logi
import cn.briletia.core.view.video.player.VideoView

/**
 * Description：星云信息流view
 */
class NativeExpressViewNebulae : BaseNativeExpressView() {
    override fun showNativeExpress(
        adProviderType: String,
        adObject: NebulaeNativeAd,
        container: ViewGroup,
    ) {
        val bean = adObject.advertising
        // When this check fails, the method returns before anything is added to the container and
        // the listener is never called.
        if (bean !is NebulaeAd) {
            "advertising：$bean".logi()
            return
        }
        val listener: NativeExpressListener = bean.listener as NativeExpressListener
        if (bean.ad_type == NebulaeAdType.H5_SOURCE.value) {
            NebulaeAdHelper.initH5Ad(container, bean, listener)
        } else {
            val view: View = FeedAdViewFactory.getAdView(
                container,
                bean,
                adProviderType,
                listener
            )
            // The view built by the factory is expected to contain R.id.iv_close, and also
            // R.id.player when the ad is a video ad.
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)
            ivClose.setOnClickListener {
                listener.onAdClosed(adProviderType, adObject)
                // Any non-zero is_video_ad counts as video, and the player is released only after
                // the listener has been told about the close.
                if (bean.is_video_ad != 0) {
                    val player = view.findViewById<VideoView>(R.id.player)
                    player.release()
                }
            }
        }
    }
}
