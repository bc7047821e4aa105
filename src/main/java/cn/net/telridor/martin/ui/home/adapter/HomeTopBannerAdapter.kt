/*
 * Feeds SatelLinkAd items to a banner view and renders each page in one of three forms: an HTML ad
 * in a pooled WebView, an image with title and text, or a plain image. Each bind shows one
 * container and hides the other two. It registers the shown view with SatelLinkAdMonitorManager
 * before wiring taps to onAdClick. The ad-tip icon is toggled separately, from is_show_icon.
 */
package cn.net.telridor.martin.ui.home.adapter

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdStyle
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdType
import cn.briletia.gumpert.advertisment.track.SatelLinkAdMonitorManager
import cn.briletia.core.nebulae.util.WebViewCachePool
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.briletia.gumpert.common.utils.ext.visible
import cn.briletia.gumpert.common.widgets.CoordinateImageView
import cn.net.telridor.martin.R
import cn.net.telridor.martin.utils.MartinRouter
import cn.net.telridor.martin.widget.RoundCoordinateImageView
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class HomeTopBannerAdapter : BaseBannerAdapter<SatelLinkAd>() {

    override fun getLayoutId(viewType: Int): Int = R.layout.item_view_mine_ad_banner

    /**
     * Page binding is left entirely to the holder built in createViewHolder.
     */
    override fun bindData(holder: BaseViewHolder<SatelLinkAd>, data: SatelLinkAd, position: Int, pageSize: Int) {
        holder.bindData(data, position, pageSize)
    }

    override fun createViewHolder(
        parent: ViewGroup,
        itemView: View,
        viewType: Int
    ): BaseViewHolder<SatelLinkAd> {
        return HomeTopBannerViewHolder(itemView)
    }
    inner class HomeTopBannerViewHolder(itemView: View) : BaseViewHolder<SatelLinkAd>(itemView) {
        /**
         * Every branch sets all three containers because the same page view is rebound to other
         * ads, and stale visibility would otherwise remain.
         */
        override fun bindData(satelLinkAd: SatelLinkAd, position: Int, size: Int) {
            if (satelLinkAd.ad_type == SatelLinkAdType.H5_SOURCE.value) {
                itemView.findViewById<CoordinateImageView>(R.id.iv_ad_image).gone()
                itemView.findViewById<LinearLayout>(R.id.mix_container).gone()
                itemView.findViewById<FrameLayout>(R.id.webview_container).visible()
                initH5Ad(itemView.findViewById(R.id.webview_container), satelLinkAd)
            } else {
                // Among non-H5 ads, the three text styles share the mixed layout and PURE_PIC uses
                // the image view. Other style values match no branch.
                when (satelLinkAd.ad_style) {
                    SatelLinkAdStyle.BIG_PIC_TEXT.value,
                    SatelLinkAdStyle.MULTI_PIC_TEXT.value,
                    SatelLinkAdStyle.LEFT_IMAGE_RIGHT_TEXT.value -> {
                        itemView.findViewById<CoordinateImageView>(R.id.iv_ad_image).gone()
                        itemView.findViewById<LinearLayout>(R.id.mix_container).visible()
                        itemView.findViewById<FrameLayout>(R.id.webview_container).gone()
                        initMixContent(itemView.findViewById<LinearLayout>(R.id.mix_container), satelLinkAd)
                    }
                    SatelLinkAdStyle.PURE_PIC.value -> {
                        itemView.findViewById<CoordinateImageView>(R.id.iv_ad_image).visible()
                        itemView.findViewById<LinearLayout>(R.id.mix_container).gone()
                        itemView.findViewById<FrameLayout>(R.id.webview_container).gone()
                        initImageAd(itemView.findViewById<CoordinateImageView>(R.id.iv_ad_image), satelLinkAd)
                    }
                }
            }
            // Only the value 1 shows the tip icon; 0 or any other value hides it.
            if (satelLinkAd.is_show_icon == 1) {
                itemView.findViewById<ImageView>(R.id.iv_ad_tip).visible()
            } else {
                itemView.findViewById<ImageView>(R.id.iv_ad_tip).gone()
            }
        }

        /**
         * Registers the view for monitoring and loads the image URL. On a tap it stores the
         * touch-down and touch-up points on the ad before reporting the click.
         */
        private fun initImageAd(adView: CoordinateImageView, adBean: SatelLinkAd) {
            SatelLinkAdMonitorManager.regAdView(adView, adBean)
            val source = adBean.getImageUrl()
            adView.load(source)
            adView.setOnClickListener {
                adBean.setPoint(adView.getDownPoint(), adView.getUpPoint())
                SatelLinkAdMonitorManager.onAdClick(adView)
            }
        }

        /**
         * Fills the left image, title, description and source mark. The whole container is both
         * the monitored view and the click target, and no touch points are stored.
         */
        private fun initMixContent(mixContainer: LinearLayout, adBean: SatelLinkAd) {
            val imageView: RoundCoordinateImageView = mixContainer.findViewById(R.id.iv_ad_left_image)
            val titleView: TextView = mixContainer.findViewById(R.id.tv_right_title)
            val descView: TextView = mixContainer.findViewById(R.id.tv_right_content)
            val adSourceView: TextView = mixContainer.findViewById(R.id.tv_ad_source)
            SatelLinkAdMonitorManager.regAdView(mixContainer, adBean)
            imageView.load(adBean.getImageUrl())
            titleView.text = adBean.title
            descView.text = adBean.desc
            adSourceView.text = adBean.ad_source_mark
            mixContainer.setOnClickListener {
                SatelLinkAdMonitorManager.onAdClick(mixContainer)
            }
        }

        private fun initH5Ad(container: ViewGroup, data: SatelLinkAd) {
            // The WebView comes from a shared pool rather than being inflated, and it is given a
            // fixed id.
            val webView = WebViewCachePool.getInstance(container.context).getWebView()
            webView.setId(R.id.webView)
            // Clearing first keeps a single WebView in the container when a page is rebound.
            container.removeAllViews()
            container.addView(webView)
            SatelLinkAdMonitorManager.regAdView(container, data)
            // The client is installed before loading, so links in the first render are already
            // intercepted.
            webView.webViewClient = object : WebViewClient() {

                // Links inside the ad open through the app router and count as an ad click
                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                    MartinRouter.redirect(webView.context, url)
                    SatelLinkAdMonitorManager.onAdClick(container)
                    // Returning true stops the WebView from loading the link itself, so the ad
                    // page stays as it was.
                    return true
                }
            }
            // With a null base URL, the HTML string in h5_src is rendered directly as UTF-8
            // text/html.
            webView.loadDataWithBaseURL(null, data.h5_src, "text/html", "UTF-8", null)
        }
    }
}
