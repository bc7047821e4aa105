/*
 * Shows a list of ads as a looping, swipeable banner in a translucent, dimmed dialog that cannot
 * be closed by tapping outside. The caller hands over the ads with setData before the view exists,
 * because onViewCreated reads them once to fill the banner. The content slides in from the top
 * when shown. Every close, whether from the close button or an ad tap, goes through the overridden
 * dismiss, which plays a slide-out first and only then really closes. onDismiss then forwards to
 * the listener set by setOnDismissListener. Each banner page registers its image with
 * SatelLinkAdMonitorManager and reports a click on it before dismissing.
 */
package cn.net.telridor.martin.ui.main.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.track.SatelLinkAdMonitorManager
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.briletia.gumpert.common.widgets.CoordinateImageView
import cn.net.telridor.martin.R
import cn.net.telridor.martin.utils.SimpleAnimationListener

import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class AdDialog : DialogFragment(), View.OnClickListener {


    private lateinit var mBannerViewPager: BannerViewPager<SatelLinkAd>

    private var mOnDismissListener: DialogInterface.OnDismissListener? = null

    private var mSatelLinkAds: ArrayList<SatelLinkAd> = ArrayList()

    /**
     * Stores the caller's list itself. Only calls made before onViewCreated reach the banner,
     * since nothing refreshes it later.
     */
    fun setData(ads: ArrayList<SatelLinkAd>) {
        mSatelLinkAds = ads
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the theme is already set when onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = dialog.window!!.attributes
        // 0.8 darkens the screen behind the dialog to 80% of full black.
        lp.dimAmount = 0.8f
        // The attributes are assigned back so the window applies the changed dim amount.
        dialog.window!!.attributes = lp
        //点击外部不取消
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_ad, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(this)

        val animSlide = AnimationUtils.loadAnimation(BaseApplication.CONTEXT, R.anim.slide_in_from_top)
        requireView().findViewById<RelativeLayout>(R.id.content_container).startAnimation(animSlide)
        initBannerView()

    }

    private fun initBannerView() {

        mBannerViewPager = requireView().findViewById(R.id.banner_view_pager)
        //设置是否循环
        mBannerViewPager.setCanLoop(true)
        // Pages change only when the user swipes.
        mBannerViewPager.setAutoPlay(false)
        //设置指示器样式
        mBannerViewPager.setIndicatorStyle(4)
        mBannerViewPager.setAdapter(BannerViewAdapter())
        // 创建BannerViewPager。
        mBannerViewPager.create()
        // Pushes the ads into the banner after create(), so each ad becomes one page.
        mBannerViewPager.refreshData(mSatelLinkAds)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> dismiss()
        }
    }

    /**
     * Instead of closing at once, this starts the slide-out animation, and the real close is
     * deferred to dismissAllowingStateLoss when the animation ends.
     */
    override fun dismiss() {

        val animSlide = AnimationUtils.loadAnimation(BaseApplication.CONTEXT, R.anim.slide_out_to_top)
        // 动画结束的回调代办
        animSlide.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                // Posting to the view's queue runs the close after the animation callback has
                // returned. Allowing state loss lets it close even if the host state was saved in
                // the meantime.
                requireView().findViewById<RelativeLayout>(R.id.content_container).post { dismissAllowingStateLoss() }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.content_container).startAnimation(animSlide)

    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        mOnDismissListener = listener
    }

    /**
     * super runs first, then the external listener is told, so the listener sees a dialog that is
     * already closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOnDismissListener?.onDismiss(dialog)
    }

    /**
     * Every page uses the same item layout, and binding is handed to BannerViewHolder.
     */
    inner class BannerViewAdapter : BaseBannerAdapter<SatelLinkAd>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_view_event_dialog
        }

        override fun bindData(holder: BaseViewHolder<SatelLinkAd>, data: SatelLinkAd, position: Int, pageSize: Int) {
            holder.bindData(data, position, pageSize)
        }

        override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): BaseViewHolder<SatelLinkAd> {
            return BannerViewHolder(itemView)
        }
    }

    inner class BannerViewHolder(itemView: View) : BaseViewHolder<SatelLinkAd>(itemView) {
        override fun bindData(satelLinkAd: SatelLinkAd, position: Int, size: Int) {
            val ivBanner = itemView.findViewById<CoordinateImageView>(R.id.banner_image)
            val ivAdTip = itemView.findViewById<ImageView>(R.id.iv_ad_tip)
            // Registers this image view for the ad, and the click handler below passes the same
            // view to onAdClick.
            SatelLinkAdMonitorManager.regAdView(ivBanner, satelLinkAd)

            val imageUrl = satelLinkAd.getImageUrl()
            /*
             * 广告角标控制是否显示
             */
            if (satelLinkAd.is_show_icon == 1) {
                ivAdTip.visibility = View.VISIBLE
            } else {
                ivAdTip.visibility = View.GONE
            }
            ivBanner.load(imageUrl)
            ivBanner.setOnClickListener {
                // Copies the touch-down and touch-up points recorded by CoordinateImageView into
                // the ad before the click is reported.
                satelLinkAd.setPoint(ivBanner.getDownPoint(),ivBanner.getUpPoint())
                SatelLinkAdMonitorManager.onAdClick(ivBanner)
                // Tapping an ad also closes the dialog through the animated dismiss.
                dismiss()
            }
        }
    }
}
