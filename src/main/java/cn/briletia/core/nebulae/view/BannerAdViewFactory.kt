/*
 * Builds an auto-playing, looping banner carousel of NebulaeAd items, adds it to a container and
 * fills each page according to the ad's style and type. getAdView inflates the layout and
 * configures the BannerViewPager with an AdBannerAdapter. It reports onAdLoaded once the view is
 * attached. The adapter maps ad_style to a view type, picks a layout from that type and passes
 * binding to one of two private fill functions. Each fill function either hands the page's web
 * container to NebulaeAdHelper for H5 ads, or restores the page's image views, loads the image,
 * registers the view for monitoring and wires click handling.
 */
package cn.briletia.core.nebulae.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.core.R
import cn.briletia.core.bannerview.BannerViewPager
import cn.briletia.core.bannerview.BaseBannerAdapter
import cn.briletia.core.bannerview.BaseViewHolder
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.indicator.enums.IndicatorSlideMode
import cn.briletia.core.indicator.enums.IndicatorStyle
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.provider.NebulaeProvider
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.widget.CoordinateImageView
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible

/**
 *@Description 用于加载广告视图数据
 */
object BannerAdViewFactory {

    /**
     * @param container 广告容器
     * @param ad 广告数据
     * @param listener 广告监听
     */
    fun getAdView(container: ViewGroup, ad: ArrayList<NebulaeAd>, adProviderType: String, listener: BannerListener): View {
        // The layout is inflated without attaching it; it is added to the container only after the
        // pager has been created and filled with data.
        val itemView: View = LayoutInflater.from(container.context).inflate(R.layout.item_view_nebulae_banner, container, false)
        itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val bannerViewPager = itemView.findViewById<View>(R.id.bannerView) as BannerViewPager<NebulaeAd>
        bannerViewPager.apply {
            this.setCanLoop(true)
            this.setAutoPlay(true)
            this.setIndicatorGravity(4)
            this.setIndicatorSliderRadius(10)
            this.setIndicatorStyle(IndicatorStyle.CIRCLE)
            this.setIndicatorSlideMode(IndicatorSlideMode.SCALE)
            this.setInterval(NebulaeProvider.Banner.slideIntervalTime)
            this.setIndicatorMargin(
                0, 0,
                5, 2
            )
            this.setAdapter(AdBannerAdapter(listener, adProviderType))
            // The order here is adapter first, then create(), then refreshData, so the adapter is
            // in place before the pager is built and the ad list arrives last.
            this.create()
            this.refreshData(ad)
        }

        container.addView(itemView)
        // The same provider type given to the adapter is reported here, so load, click and close
        // events all carry one provider type.
        listener.onAdLoaded(adProviderType)
        return itemView
    }


    /**
     * The listener and provider type are held per adapter, so every page's click and close events
     * report the same provider type.
     */
    class AdBannerAdapter(private val listener: BannerListener, private val adProviderType: String) : BaseBannerAdapter<NebulaeAd>() {
        override fun getLayoutId(viewType: Int): Int {
            // getViewType only ever returns 1 or 2, so the else branch is a fallback that uses the
            // horizontal image layout.
            return when (viewType) {
                1 -> R.layout.item_view_nabulae_banner_image_doucle_text
                2 -> R.layout.item_view_nebulae_banner_horizontal_iamge
                else -> R.layout.item_view_nebulae_banner_horizontal_iamge
            }
        }

        override fun bindData(holder: BaseViewHolder<NebulaeAd>, data: NebulaeAd, position: Int, pageSize: Int) {
            // Because getViewType yields only 1 or 2, every page is bound by one of the two fill
            // functions.
            when (getViewType(position)) {
                1 -> fillImageDoubleTextAd(holder.itemView, data, listener, adProviderType)
                2 -> fillImageHorizontalAd(holder.itemView, data, listener, adProviderType)
            }
        }

        override fun getViewType(position: Int): Int {
            // Unknown or null styles fall back to 1, so a style such as "VIDEO" gets the
            // image-with-double-text layout.
            return when (mList[position].ad_style) {
                "SQUARE_IMAGE_DOUBLE_TEXT" -> 1
                "BANNER_HORIZONTAL_IMAGE" -> 2
                else -> 1
            }
        }
    }


    private fun fillImageHorizontalAd(view: View, ad: NebulaeAd, listener: BannerListener, adProviderType: String) {
        // Pages are reused across positions, so each branch resets the visibility of the views the
        // other branch hides.
        if (ad.ad_type == NebulaeAdType.H5_SOURCE.value) { //如果是h5广告
            val ll = view.findViewById<FrameLayout>(R.id.webview_container)
            NebulaeAdHelper.initH5Ad(ll, ad, listener)
            view.findViewById<ImageView>(R.id.iv_image).visibility = View.GONE
            view.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            ll.visibility = View.VISIBLE
        } else {
            // 复用过 h5 广告的页面，恢复图片
            view.findViewById<View>(R.id.iv_image).visible()
            view.findViewById<View>(R.id.iv_close).visible()
            view.findViewById<View>(R.id.webview_container).gone()
            if (ad.is_show_icon == 1) {
                view.findViewById<View>(R.id.tv_ad_tip).visible()
            } else {
                view.findViewById<View>(R.id.tv_ad_tip).gone()
            }
            NebulaeAdConfig.mImageLoader!!.loadImage(view.context, view.findViewById(R.id.iv_image), ad.imageUrl)
            NebulaeAdMonitorManager.regAdView(view, ad, listener)
            // If the page root is a CoordinateView, its recorded down and up points are stored on
            // the ad before the click reaches the monitor and the listener.
            view.setOnClickListener { v ->
                if (view is CoordinateView) {
                    ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
                }
                NebulaeAdMonitorManager.onAdClick(view)
                listener.onAdClicked(adProviderType)
            }
        }
    }


    private fun fillImageDoubleTextAd(view: View, ad: NebulaeAd, listener: BannerListener, adProviderType: String) {
        if (ad.ad_type == NebulaeAdType.H5_SOURCE.value) { //如果是h5广告
            val ll = view.findViewById<FrameLayout>(R.id.webview_container)
            NebulaeAdHelper.initH5Ad(ll, ad, listener)
            view.findViewById<ImageView>(R.id.con_content).visibility = View.GONE
            view.findViewById<ImageView>(R.id.iv_ad_left_image).visibility = View.GONE
            ll.visibility = View.VISIBLE
        } else {
            // 复用过 h5 广告的页面，恢复图文
            view.findViewById<View>(R.id.con_content).visible()
            view.findViewById<View>(R.id.iv_ad_left_image).visible()
            view.findViewById<View>(R.id.webview_container).gone()
            if (ad.is_show_icon == 1) {
                view.findViewById<View>(R.id.tv_ad_tip).visible()
            } else {
                view.findViewById<View>(R.id.tv_ad_tip).gone()
            }
            view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
            view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
            NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById<CoordinateImageView>(R.id.iv_ad_left_image), ad.imageUrl)

            NebulaeAdMonitorManager.regAdView(view, ad, listener)
            // The close button only reports onAdClose with the provider type.
            view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v: View? -> listener.onAdClose(adProviderType) }
            view.setOnClickListener { v ->
                if (view is CoordinateView) {
                    ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
                }
                NebulaeAdMonitorManager.onAdClick(view)
                listener.onAdClicked(adProviderType)
            }
        }
    }
}
