/*
 * Builds a native feed ad view from a NebulaeAd and adds it to a caller's container. getAdView
 * picks a FeedAdViewType from ad_style and is_video_ad, inflates the matching layout, attaches it,
 * and then hands it to one fill method per type. The image and text fill methods bind text and
 * images, register the view with NebulaeAdMonitorManager, report render success, and install a
 * click handler. The video path instead builds a controller and starts playback through
 * VideoUtils. The object holds no state, so each call yields an independent view.
 */
package cn.briletia.core.nebulae.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.briletia.core.R
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView
import cn.briletia.core.utils.VideoUtils
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.PrepareView
import cn.briletia.core.view.video.player.VideoView

/**
 * Stateless singleton: no fields, so concurrent callers share nothing but the static
 * NebulaeAdConfig image loader.
 */
object FeedAdViewFactory {

    /**
     * Returns the inflated root, already added to container, with content bound and listener
     * callbacks wired; onAdRenderSuccess fires before this returns.
     */
    fun getAdView(container: ViewGroup, ad: NebulaeAd, adProviderType: String, listener: NativeExpressListener): View {
        val viewType = getViewType(ad)
        val view: View = getViewByType(LayoutInflater.from(container.context), viewType)
        // Attaching happens before filling, so regAdView and the render callback run on a view
        // that already has a parent.
        container.addView(view)
        fillAdContent(view, viewType, ad, listener, adProviderType)
        return view
    }

    private fun getViewByType(inflater: LayoutInflater, type: FeedAdViewType): View {
        // With a null root the layout's own layout_* attributes are not applied, so
        // container.addView gives the view default layout params.
        return inflater.inflate(getLayoutByType(type), null, false)
    }

    private fun getViewType(ad: NebulaeAd): FeedAdViewType {
        // Any is_video_ad other than 0 (1, 2 or -1 alike) selects FEED_VIDEO regardless of style.
        // For example, "THREE_IMAGE_DOUBLE_TEXT" with is_video_ad 0 gives THREE_IMAGE_DOUBLE_TEXT,
        // then item_view_nebulae_feed_text_three_image, then fillThreeImageAd.
        when (ad.ad_style) {
            "LEFT_TEXT_RIGHT_IMAGE" -> {
                return if(ad.is_video_ad == 0)  {FeedAdViewType.LEFT_TEXT_RIGHT_IMAGE }else { FeedAdViewType.FEED_VIDEO }
            }
            "THREE_IMAGE_DOUBLE_TEXT" -> {
                return if(ad.is_video_ad == 0) {FeedAdViewType.THREE_IMAGE_DOUBLE_TEXT}else {FeedAdViewType.FEED_VIDEO}
            }
            "TOP_IMAGE_BOTTOM_TEXT" -> {
                // 上图下文
                return if(ad.is_video_ad == 0) { FeedAdViewType.TOP_IMAGE_BOTTOM_TEXT } else{FeedAdViewType.FEED_VIDEO}
            }
            "HORIZONTAL_FULL_IMAGE" -> {
                //水平全屏广告
                return if(ad.is_video_ad == 0) { FeedAdViewType.HORIZONTAL_FULL_IMAGE } else{FeedAdViewType.FEED_VIDEO}
            }
            "LEFT_IMAGE_RIGHT_TEXT" -> {

                return if(ad.is_video_ad == 0) { FeedAdViewType.LEFT_IMAGE_RIGHT_TEXT } else{FeedAdViewType.FEED_VIDEO}


            }
            "TOP_TEXT_BOTTOM_IMAGE" -> {

                return if(ad.is_video_ad == 0) { FeedAdViewType.TOP_TEXT_BOTTOM_IMAGE } else{FeedAdViewType.FEED_VIDEO}


            }
            // 未知样式按水平全屏图片展示
            else -> return if(ad.is_video_ad == 0)  {FeedAdViewType.HORIZONTAL_FULL_IMAGE} else{FeedAdViewType.FEED_VIDEO}
        }
    }

    private fun getLayoutByType(type: FeedAdViewType): Int {
        // Every branch returns, so a new FeedAdViewType constant needs a branch here or the
        // function has no return path, plus a matching branch in fillAdContent.
        when (type) {
            FeedAdViewType.LEFT_TEXT_RIGHT_IMAGE -> return R.layout.item_view_nebulae_feed_left_text_right_image
            FeedAdViewType.TOP_IMAGE_BOTTOM_TEXT -> return R.layout.item_view_nebulae_feed_top_image_botton_text
            FeedAdViewType.LEFT_IMAGE_RIGHT_TEXT -> return R.layout.item_view_nebulae_feed_left_image_right_text
            FeedAdViewType.TOP_TEXT_BOTTOM_IMAGE -> return R.layout.item_view_nebulae_feed_top_text_botton_image
            FeedAdViewType.THREE_IMAGE_DOUBLE_TEXT -> return R.layout.item_view_nebulae_feed_text_three_image
            FeedAdViewType.HORIZONTAL_FULL_IMAGE -> return R.layout.item_view_nebulae_feed_horizontal_image
            FeedAdViewType.FEED_VIDEO -> return R.layout.item_view_nebulae_feed_video
        }
    }

    private fun fillAdContent(view: View, type: FeedAdViewType, ad: NebulaeAd, listener: NativeExpressListener, adProviderType: String) {
        // The type passed here must be the one used to pick the layout, because each fill method
        // looks up ids that exist only in its own layout.
        when (type) {
            FeedAdViewType.LEFT_TEXT_RIGHT_IMAGE -> fillLeftTextAd(view, ad, listener, adProviderType)
            FeedAdViewType.TOP_IMAGE_BOTTOM_TEXT -> fillTopImageAd(view, ad, listener, adProviderType)
            FeedAdViewType.LEFT_IMAGE_RIGHT_TEXT -> fillLeftImageAd(view, ad, listener, adProviderType)
            FeedAdViewType.TOP_TEXT_BOTTOM_IMAGE -> fillTopTextAd(view, ad, listener, adProviderType)
            FeedAdViewType.THREE_IMAGE_DOUBLE_TEXT -> fillThreeImageAd(view, ad, listener, adProviderType)
            FeedAdViewType.HORIZONTAL_FULL_IMAGE -> fillHFullImageAd(view, ad, listener, adProviderType)
            FeedAdViewType.FEED_VIDEO -> fillVideoAd(view,ad, listener, adProviderType)
        }
    }

    private fun fillLeftImageAd(view: View, ad: NebulaeAd, listener: NativeExpressListener, adProviderType: String) {
        // If mImageLoader is null, no image is loaded and the image view keeps whatever the layout
        // defines; the rest of the binding still runs.
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_ad_left_image), ad.imageUrl)

        // Only the exact value 1 shows the tip; any other value hides it with gone(), so it takes
        // no space.
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }

        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark
        // Registration and the render callback follow the binding of all fields, and the click
        // listener is set only after them.
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(adProviderType, NebulaeNativeAd(ad, adProviderType))

        view.setOnClickListener {
            // Touch points are copied onto ad before onAdClick runs, so anything reading them
            // there sees this click's coordinates. A plain View that is not a CoordinateView skips
            // this and keeps whatever points ad already held.
            if (view is CoordinateView) {
                ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
            }
            NebulaeAdMonitorManager.onAdClick(view)
            // A new NebulaeNativeAd wrapper is created for each callback, so it is not the same
            // instance that onAdRenderSuccess received.
            listener.onAdClicked(adProviderType, NebulaeNativeAd(ad, adProviderType))
        }
    }

    private fun fillThreeImageAd(view: View, ad: NebulaeAd, listener: NativeExpressListener, adProviderType: String) {
        view.findViewById<TextView>(R.id.tv_title).text = ad.title
        view.findViewById<TextView>(R.id.tv_ad_marker).text = ad.ad_source_mark
        // Resource id 0 clears each slot's drawable, so a slot with no URL shows nothing rather
        // than a layout placeholder.
        view.findViewById<ImageView>(R.id.iv_image_1).setImageResource(0)
        view.findViewById<ImageView>(R.id.iv_image_2).setImageResource(0)
        view.findViewById<ImageView>(R.id.iv_image_3).setImageResource(0)

        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        // getOrNull makes a short list safe: with two URLs, iv_image_3 stays empty, and URLs past
        // index 2 are ignored.
        ad.image_urls.getOrNull(0)?.let {
            NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_image_1), it)

        }
        ad.image_urls.getOrNull(1)?.let {
            NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_image_2), it)
        }
        ad.image_urls.getOrNull(2)?.let {
            NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_image_3), it)

        }
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(adProviderType, NebulaeNativeAd(ad, adProviderType))

        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(adProviderType, NebulaeNativeAd(ad, adProviderType))
        }

    }

    private fun fillLeftTextAd(view: View, ad: NebulaeAd, listener: NativeExpressListener, adProviderType: String) {
        // This layout must declare the same ids as the left-image layout (iv_ad_left_image,
        // tv_right_title and so on); a missing TextView id would make findViewById return null and
        // the text assignment throw.
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_ad_left_image), ad.imageUrl)
        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(adProviderType, NebulaeNativeAd(ad, adProviderType))
        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)

            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(adProviderType, NebulaeNativeAd(ad, adProviderType))
        }

    }

    private fun fillTopTextAd(view: View, ad: NebulaeAd, listener: NativeExpressListener, adProviderType: String) {
        // Same ids and binding order as fillTopImageAd; only the inflated layout differs.
        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_ad_left_image), ad.imageUrl)

        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(adProviderType, NebulaeNativeAd(ad, adProviderType))

        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(adProviderType, NebulaeNativeAd(ad, adProviderType))
        }
    }

    private fun fillTopImageAd(view: View, ad: NebulaeAd, listener: NativeExpressListener, adProviderType: String) {
        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_ad_left_image), ad.imageUrl)

        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(adProviderType, NebulaeNativeAd(ad, adProviderType))

        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(adProviderType, NebulaeNativeAd(ad, adProviderType))
        }

    }

    private fun fillHFullImageAd(view: View, ad: NebulaeAd, listener: NativeExpressListener, adProviderType: String) {
        // This style binds only the image into R.id.image and the tip; no title, description or
        // source text is set.
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.image), ad.imageUrl)

        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(adProviderType, NebulaeNativeAd(ad, adProviderType))

        view.setOnClickListener {

            if (view is CoordinateView) {
                ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
            }

            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(adProviderType, NebulaeNativeAd(ad, adProviderType))
        }
    }

    /**
     * 设置视频广告内容
     */
    private fun fillVideoAd(view: View, ad: NebulaeAd, listener: NativeExpressListener, adProviderType: String) {
        // The video path sets no click listener on the root view; only the tip and source text are
        // bound from ad.
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark
        val player = view.findViewById<VideoView>(R.id.player)
        // The player, not the root view, is registered, so anything the monitor does with the
        // registered view applies to the player area.
        NebulaeAdMonitorManager.regAdView(player, ad, listener)
        listener.onAdRenderSuccess(adProviderType, NebulaeNativeAd(ad, adProviderType))
        val controller = StandardVideoController(view.context) //显示视频播放中的控制view 进度条等

        //准备播放界面
        val prepareView = PrepareView(view.context)

        controller.addControlComponent(prepareView)
        // The not-null assertion throws if the layout lacks R.id.player; the prepare component is
        // added before the controller is attached.
        player!!.setVideoController(controller)
        // The thumbnail view belongs to PrepareView, not to the inflated layout, so it must be
        // looked up on prepareView.
        val thumb = prepareView.findViewById<ImageView>(R.id.thumb)//显示在第一帧的图片

        // The thumbnail uses ad.image_url, while the image layouts use ad.imageUrl.
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, thumb, ad.image_url)
        //播放完成界面
        val completeView = CompleteView(view.context)
        controller.addControlComponent(completeView)
        // Both control components are added before play is called, with an anonymous
        // VideoAdProgressListener subclass that receives the same ad and player.
        VideoUtils.play(view.context, player, controller, ad, object: VideoAdProgressListener(ad, player) {}, true)

    }


    /**
     * One constant per layout; getViewType produces them, and getLayoutByType and fillAdContent
     * each map every constant.
     */
    enum class FeedAdViewType {
        LEFT_TEXT_RIGHT_IMAGE, // 左文右图
        TOP_IMAGE_BOTTOM_TEXT,//上图下文
        LEFT_IMAGE_RIGHT_TEXT,//左图右文
        TOP_TEXT_BOTTOM_IMAGE,//上文下图
        THREE_IMAGE_DOUBLE_TEXT,//三图广告
        HORIZONTAL_FULL_IMAGE, //水平全屏
        FEED_VIDEO //feed 流视频
    }

}
