/*
 * Builds the on-screen view for a splash ad. It picks a layout from the ad's style and video flag,
 * inflates that layout into the given container, then fills it with an image or a video, a skip
 * button, a click target and a countdown. getAdView is the entry point: it stores the listener and
 * provider type in this singleton's fields, which every later callback reads, so a newer call
 * redirects callbacks from views built earlier. Image layouts run a countdown sized by the
 * provider's maximum fetch delay; clicks and focus loss stop it and save the returned value in
 * stopCountDown, and regaining focus restarts from that value. Video ads hand playback, clicks and
 * skipping to VideoUtils instead.
 */
package cn.briletia.core.nebulae.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.briletia.core.R
import cn.briletia.core.base.imageloader.DefaultImageLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.provider.NebulaeProvider
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.util.CountDownTimerUtil
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.core.utils.VideoUtils
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.PrepareView
import cn.briletia.core.view.video.player.VideoView

import kotlin.math.roundToInt

object SplashAdViewFactory {

    /**
     * Shared by every view this object builds, and replaced on each getAdView call.
     */
    private lateinit var mListener: SplashListener
    /**
     * Passed back unchanged in every listener callback, so callers can tell which provider served
     * the ad.
     */
    lateinit var adProviderType: String

    /**
     * Starts at the maximum fetch delay and is overwritten by CountDownTimerUtil.stopCountDown on
     * a click or on focus loss. A value of 0 stops the countdown from restarting when focus
     * returns.
     */
    private var stopCountDown = NebulaeProvider.Splash.maxFetchDelay

    fun getAdView(
        container: ViewGroup,
        ad: NebulaeAd,
        adProviderType: String,
        listener: SplashListener,
    ):View {
        // Clears any earlier ad so the container holds only this one.
        container.removeAllViews()
        val type = getViewType(ad)
        val view = getViewByType(LayoutInflater.from(container.context), type, container)
        // Both fields must be set before fillAdContent, because the fill methods register
        // callbacks and call onAdExposure right away using them.
        mListener = listener
        this.adProviderType = adProviderType
        container.addView(view)
        fillAdContent(view, type, ad)
        // Returns the container itself, not the inflated child.
        return container
    }

    private fun getViewByType(
        inflater: LayoutInflater,
        type: SplashAdViewType,
        parent: ViewGroup,
    ): View {
        // attachToRoot is false, so the container's layout params are applied while the view is
        // added explicitly in getAdView.
        return inflater.inflate(getLayoutByType(type), parent, false)
    }

    /**
     * Matches ad_style against the enum constant names exactly. For example, "VERTICAL_HALF" with
     * is_video_ad 0 gives VERTICAL_HALF, while any style with a nonzero is_video_ad gives VIDEO.
     * An unrecognised style falls back to VERTICAL_FULL, or to VIDEO for video ads.
     */
    private fun getViewType(ad: NebulaeAd): SplashAdViewType {
        return when (ad.ad_style) {
            SplashAdViewType.VERTICAL_FULL.name -> {
                if (ad.is_video_ad == 0) {
                    SplashAdViewType.VERTICAL_FULL
                } else {
                    SplashAdViewType.VIDEO
                }
            }
            SplashAdViewType.VERTICAL_HALF.name -> {
                if (ad.is_video_ad == 0) {
                    SplashAdViewType.VERTICAL_HALF
                } else {
                    SplashAdViewType.VIDEO
                }
            }
            SplashAdViewType.VERTICAL_CENTER.name -> {
                if (ad.is_video_ad == 0) {
                    SplashAdViewType.VERTICAL_CENTER
                } else {
                    SplashAdViewType.VIDEO
                }
            }
            else -> if (ad.is_video_ad == 0) {
                SplashAdViewType.VERTICAL_FULL
            } else {
                SplashAdViewType.VIDEO
            }
        }
    }

    private fun getLayoutByType(type: SplashAdViewType): Int {
        // The when is exhaustive, so a new enum constant must be given a layout here.
        return when (type) {
            SplashAdViewType.VERTICAL_FULL -> R.layout.item_view_nebulae_splash_full
            SplashAdViewType.VERTICAL_HALF -> R.layout.item_view_nebulae_splash_half
            SplashAdViewType.VERTICAL_CENTER -> R.layout.item_view_nebulae_splash_center
            SplashAdViewType.VIDEO -> R.layout.item_view_nebulae_splash_video
        }
    }

    private fun fillAdContent(view: View, type: SplashAdViewType, ad: NebulaeAd) {
        when (type) {
            SplashAdViewType.VERTICAL_FULL -> fillFullAd(view, ad)
            SplashAdViewType.VERTICAL_HALF -> fillHalfAd(view, ad)
            SplashAdViewType.VERTICAL_CENTER -> fillCenterAd(view, ad)
            SplashAdViewType.VIDEO -> fillVideo(view, ad)
        }
    }

    /**
     * Loads the image bounded only by screen width and places the configured logo in the fl_logo
     * slot.
     */
    private fun fillHalfAd(view: View, ad: NebulaeAd) {
        val logLayout = view.findViewById<FrameLayout>(R.id.fl_logo)
        val imageView = view.findViewById<ImageView>(R.id.image)
        NebulaeAdConfig.mImageLoader?.loadImage(
            view.context,
            imageView,
            ad.imageUrl,
            DisplayUtils.getScreenWidth(NebulaeManager.mContext)
        )

        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }

        if (NebulaeAdConfig.Splash.logLayout != null) {
            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // The logo is therefore detached first, which also removes every sibling it had in
            // that parent.
            if (NebulaeAdConfig.Splash.logLayout?.parent is ViewGroup) {
                (NebulaeAdConfig.Splash.logLayout?.parent as ViewGroup).removeAllViews()
            }
            logLayout.addView(NebulaeAdConfig.Splash.logLayout)
        }

        // Registration happens before exposure is reported, so the monitor already knows the view
        // when onAdExposure fires.
        NebulaeAdMonitorManager.regAdView(view, ad, mListener)
        start(view)
        mListener.onAdExposure(adProviderType)

        view.findViewById<TextView>(R.id.tv_jump_to_ad_target).setOnClickListener {
            // When the root is a CoordinateView, its recorded touch points are copied onto the ad
            // before the click is reported.
            if (view is CoordinateView) {
                with(ad) {
                    setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
                }
            }
            NebulaeAdMonitorManager.onAdClick(view)
            mListener.onAdClicked(adProviderType)
            // Download ads keep counting down after a click. All other ad types stop the countdown
            // and save its return value.
            if (ad.ad_type != NebulaeAdType.DOWNLOAD.value) {
                stopCountDown = CountDownTimerUtil.stopCountDown()
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_skip).setOnClickListener {
            // Skipping discards stopCountDown's return value, so the field keeps whatever it held
            // before.
            CountDownTimerUtil.stopCountDown()
            mListener.onAdDismissed(adProviderType)
        }
    }

    /**
     * Unlike the half layout, this one passes both screen width and height and has no logo slot.
     * It also reports onAdClicked before the monitor click.
     */
    private fun fillFullAd(view: View, ad: NebulaeAd) {
        val imageView = view.findViewById<ImageView>(R.id.image)
        NebulaeAdConfig.mImageLoader?.loadImage(
            view.context,
            imageView,
            ad.imageUrl,
            DisplayUtils.getScreenWidth(NebulaeManager.mContext),
            DisplayUtils.getScreenHeight(NebulaeManager.mContext)
        )
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }

        NebulaeAdMonitorManager.regAdView(view, ad, mListener)
        start(view)
        mListener.onAdExposure(adProviderType)

        view.findViewById<TextView>(R.id.tv_jump_to_ad_target).setOnClickListener {
            if (view is CoordinateView) {
                with(ad) {
                    setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
                }
            }
            mListener.onAdClicked(adProviderType)
            NebulaeAdMonitorManager.onAdClick(view)
            if (ad.ad_type != NebulaeAdType.DOWNLOAD.value) {
                stopCountDown = CountDownTimerUtil.stopCountDown()
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_skip).setOnClickListener {
            CountDownTimerUtil.stopCountDown()
            mListener.onAdDismissed(adProviderType)
        }
    }

    private fun fillCenterAd(view: View, ad: NebulaeAd) {
        val imageView = view.findViewById<ImageView>(R.id.image)
        val bkg = view.findViewById<ImageView>(R.id.bkg)
        NebulaeAdConfig.mImageLoader?.loadImage(
            view.context,
            imageView,
            ad.imageUrl,
            DisplayUtils.getScreenWidth(NebulaeManager.mContext)
        )
        // The blurred background is loaded by a new DefaultImageLoader directly, not by the
        // configured mImageLoader.
        DefaultImageLoader().loadBlur(view.context, bkg, ad.imageUrl)
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }

        NebulaeAdMonitorManager.regAdView(view, ad, mListener)
        start(view)
        mListener.onAdExposure(adProviderType)

        view.findViewById<TextView>(R.id.tv_jump_to_ad_target).setOnClickListener {
            if (view is CoordinateView) {
                with(ad) {
                    setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
                }
            }
            mListener.onAdClicked(adProviderType)
            NebulaeAdMonitorManager.onAdClick(view)
            if (ad.ad_type != NebulaeAdType.DOWNLOAD.value) {
                stopCountDown = CountDownTimerUtil.stopCountDown()
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_skip).setOnClickListener {
            CountDownTimerUtil.stopCountDown()
            mListener.onAdDismissed(adProviderType)
        }
    }

    /**
     * No countdown or onAdExposure is started here; VideoUtils handles progress, clicks and
     * skipping.
     */
    private fun fillVideo(view: View, ad: NebulaeAd) {
        NebulaeAdMonitorManager.regAdView(view, ad, mListener)
        val player = view.findViewById<VideoView>(R.id.player)
        val controller = StandardVideoController(view.context)
        val prepareView = PrepareView(view.context)
        controller.addControlComponent(prepareView)
        player.setVideoController(controller)
        // Needs mImageLoader to be set, because !! throws otherwise. The thumbnail comes from
        // ad.image_url, a different property from the imageUrl used by the image layouts.
        NebulaeAdConfig.mImageLoader!!.loadImage(
            view.context,
            prepareView.findViewById(R.id.thumb) as ImageView,
            ad.image_url
        )
        VideoUtils.play(view.context, player, controller, ad, object : VideoUtils.VideoProgressListener {
            override fun onAdClick() {
                mListener.onAdClicked(adProviderType)
                // The listener hears every click, but the monitor records one only while the video
                // is playing.
                if (player.isPlaying()) {
                    NebulaeAdMonitorManager.onAdClick(view)
                }
            }

            override fun onSkipAd() {
                mListener.onAdDismissed(adProviderType)
            }
        })
    }


    /**
     * Adds a new focus listener on each call, tied to this view's tree, so focus changes pause and
     * resume its countdown.
     */
    private fun start(view: View) {
        CountDownTimerUtil.startToCountDown(
            NebulaeProvider.Splash.maxFetchDelay,
            object : CountDownTimerUtil.OnCountDownTimerListener {
                override fun onFinish() {
                    mListener.onAdDismissed(adProviderType)
                }

                override fun onNext(second: Long) {
                    // The value received is in milliseconds and is shown as rounded seconds. For
                    // example, 2400 becomes 2.4 and shows "2", while 2500 shows "3".
                    view.findViewById<TextView>(R.id.time).text =
                        (second.toFloat() / 1000).roundToInt().toString()
                }
            }
        )
        // Pause the countdown when the window loses focus and resume with the remaining time
        view.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                stopCountDown.let {
                    // A stored 0 means nothing is left to resume, so regaining focus does nothing.
                    if (it == 0L) return@addOnWindowFocusChangeListener
                    // Restarts with the same finish and tick handlers as the first countdown.
                    CountDownTimerUtil.startToCountDown(it, object : CountDownTimerUtil.OnCountDownTimerListener {
                        override fun onFinish() {
                            mListener.onAdDismissed(adProviderType)
                        }

                        override fun onNext(second: Long) {
                            view.findViewById<TextView>(R.id.time).text =
                                (second.toFloat() / 1000).roundToInt().toString()
                        }
                    })
                }
            } else {
                // Saves the value the timer returns when stopped, so a later focus gain can
                // restart from it.
                stopCountDown = CountDownTimerUtil.stopCountDown()
            }
        }
    }

    /**
     * Constant names double as the ad_style strings the server sends, so renaming a constant
     * breaks matching in getViewType.
     */
    enum class SplashAdViewType {
        VERTICAL_FULL, VERTICAL_HALF, VIDEO, VERTICAL_CENTER
    }
}
