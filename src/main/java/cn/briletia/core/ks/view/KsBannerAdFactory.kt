/*
 * An empty list returns null without calling the listener. Otherwise the first ad's layout is
 * inflated and its first image goes through the configured image loader. Only the image view is
 * registered, so KS reports clicks and shows for the image alone. The close button reports close
 * without removing anything.
 */
package cn.briletia.core.ks.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.briletia.core.R
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BannerListener
import com.kwad.sdk.api.KsNativeAd

/**
 * Builds a banner from the first KS native ad: its image, the ad tip and a close button.
 */
object KsBannerAdFactory {

    fun getAdView(activity: Activity, adList: MutableList<KsNativeAd>, adProviderType: String, listener: BannerListener): View? {
        val ad = adList.firstOrNull() ?: return null
        val view = LayoutInflater.from(activity).inflate(R.layout.item_view_nebulae_banner_horizontal_iamge, null, false) as ViewGroup
        val imageView = view.findViewById<ImageView>(R.id.iv_image)
        // With no image URL or no image loader, the image stays empty but the banner is still
        // returned.
        ad.imageList?.firstOrNull()?.imageUrl?.let {
            NebulaeAdConfig.mImageLoader?.loadImage(activity, imageView, it)
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { listener.onAdClose(adProviderType) }
        ad.registerViewForInteraction(view, listOf<View>(imageView), object : KsNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View?, ksNativeAd: KsNativeAd?) {
                listener.onAdClicked(adProviderType)
            }

            override fun onAdShow(ksNativeAd: KsNativeAd?) {
                listener.onAdExpose(adProviderType)
            }
        })
        // Loaded is reported before the view is returned to the caller.
        listener.onAdLoaded(adProviderType)
        return view
    }
}
