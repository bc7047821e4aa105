/*
 * Shows a feed ad in a container: it does nothing unless the wrapped advertising object is a
 * KsFeedAd, sets muted video playback, builds the feed view for the container's context, then
 * replaces the container's contents with it.
 */
package cn.briletia.core.ks.express

import android.view.ViewGroup

import cn.briletia.core.base.express.BaseNativeExpressView
import cn.briletia.core.ks.provider.KsProviderNativeExpress
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd

import com.kwad.sdk.api.KsAdVideoPlayConfig
import com.kwad.sdk.api.KsFeedAd

class NativeExpressViewKs : BaseNativeExpressView() {

    override fun showNativeExpress(adProviderType: String, adObject: NebulaeNativeAd, container: ViewGroup) {
        val feedAd = adObject.advertising
        if (feedAd !is KsFeedAd) {
            return
        }

        val config = KsAdVideoPlayConfig.Builder()
            .videoSoundEnable(false)
            .build()
        feedAd.setVideoPlayConfig(config)

        val expressAdView = feedAd.getFeedView(container.context)

        var listener = KsProviderNativeExpress.mListener
        // Without clearing, a reused container would pile each new ad view on top of the earlier
        // ones.
        if (container.childCount > 0) {
            container.removeAllViews()
        }

        // detach the feed view from any previous parent before adding it
        if (expressAdView?.parent is ViewGroup) {
            (expressAdView?.parent as ViewGroup).removeAllViews()
        }
        container.addView(expressAdView)

    }


}
