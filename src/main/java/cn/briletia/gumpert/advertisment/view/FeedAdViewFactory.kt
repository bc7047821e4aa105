/*
 * Builds the feed ad view for an ad's style and wires its exposure and click tracking. The
 * container is emptied first. The chosen layout is inflated without being attached, filled from
 * the ad's fields, and registered with SatelLinkAdMonitorManager. The caller must add the returned
 * view to the container.
 */
package cn.briletia.gumpert.advertisment.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.briletia.gumpert.advertisment.R
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdStyle
import cn.briletia.gumpert.advertisment.track.SatelLinkAdMonitorManager
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible

/**
 * 按 ad_style 生成信息流广告视图；container 中原有的视图会被清掉，返回的视图由调用方加入 container
 */
object FeedAdViewFactory {

    fun getAdView(container: ViewGroup, ad: SatelLinkAd): View {
        // Removes every view already in the container, not only an earlier ad view.
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        val view: View
        when (ad.ad_style) {
            SatelLinkAdStyle.BIG_PIC_TEXT.value, SatelLinkAdStyle.LEFT_IMAGE_RIGHT_TEXT.value -> {
                // attachToRoot is false, so the container supplies layout params, but the view is
                // not added to it.
                view = inflater.inflate(
                    if (ad.ad_style == SatelLinkAdStyle.BIG_PIC_TEXT.value) R.layout.item_view_nebulae_feed_top_image_botton_text
                    else R.layout.item_view_nebulae_feed_left_image_right_text, container, false
                )
                // Both layouts must contain these same view ids, because one code path fills both
                // styles.
                view.findViewById<ImageView>(R.id.iv_ad_left_image).load(ad.getImageUrl())
                view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
                view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
                view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark
            }
            SatelLinkAdStyle.MULTI_PIC_TEXT.value -> {
                view = inflater.inflate(R.layout.item_view_nebulae_feed_text_three_image, container, false)
                view.findViewById<TextView>(R.id.tv_title).text = ad.title
                view.findViewById<TextView>(R.id.tv_ad_marker).text = ad.ad_source_mark
                // Indices past the end of image_urls pass null to load.
                listOf(R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3).forEachIndexed { i, id ->
                    view.findViewById<ImageView>(id).load(ad.image_urls.getOrNull(i))
                }
            }
            else -> {
                // Any other ad_style, including unknown values, falls back to this single-image
                // layout.
                view = inflater.inflate(R.layout.item_view_nebulae_feed_horizontal_image, container, false)
                view.findViewById<ImageView>(R.id.image).load(ad.getImageUrl())
            }
        }
        // Only a value of exactly 1 shows the tip; any other value hides it. Every layout used
        // above must contain tv_ad_tip.
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        // Registering starts exposure watching, and the click listener relies on it: onAdClick
        // finds the ad by looking up this view in the manager's map.
        SatelLinkAdMonitorManager.regAdView(view, ad)
        view.setOnClickListener { SatelLinkAdMonitorManager.onAdClick(view) }
        return view
    }
}
