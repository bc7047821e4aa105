/*
 * Shows one ad in a centered, full-width dialog, either as an H5 page in a container or as an
 * image, and reports clicks to the listener with the provider type given at construction. show()
 * must run first so that onCreate inflates mView and the layout views exist before setData fills
 * them.
 */
package cn.briletia.core.nebulae.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import cn.briletia.core.R
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.InterListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.gumpert.common.utils.ext.visible
import kotlinx.android.synthetic.main.nebulae_dialog_half_ad.*

class AdDialog(context: Context, private val mAdProviderType: String, private val mListener: InterListener) : Dialog(context, R.style.DialogNoTranslucent), View.OnClickListener {
    private var mNebulaeAd: NebulaeAd? = null
    private lateinit var mView: View
    // Requires a non-null ad. H5 ads swap the image for the web container; other ads load the
    // image at screen width minus 150 pixels and register mView for monitoring. Both paths reveal
    // the close button and the ad tip.
    fun setData(nebulaeAd: NebulaeAd?) {
        mNebulaeAd = nebulaeAd
        if (mNebulaeAd!!.ad_type == NebulaeAdType.H5_SOURCE.value) {
            webview_container.visibility = View.VISIBLE
            image.visibility = View.GONE
            NebulaeAdHelper.initH5Ad(webview_container, mNebulaeAd!!, mListener)
        } else {
            NebulaeAdConfig.mImageLoader!!.loadImage(context, image, mNebulaeAd!!.imageUrl, DisplayUtils.getScreenWidth(NebulaeManager.mContext) - 150)
            NebulaeAdMonitorManager.regAdView(mView, mNebulaeAd, mListener)
        }
        close.visible()
        tv_ad_tip.visible()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mView = View.inflate(context, R.layout.nebulae_dialog_half_ad, null)
        setContentView(mView)
        setCancelable(true)
        // The back key cancels the dialog, but taps outside it do not.
        setCanceledOnTouchOutside(false)
        val layoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParams
        window!!.setGravity(Gravity.CENTER)
        window!!.setWindowAnimations(R.style.AnimTop2Button)
        image.setOnClickListener(this)
        close.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.close) {
            dismiss()
        }
        if (view.id == R.id.image) {
            // When the image view also records touches, its down and up points are copied into the
            // ad before the click is reported and forwarded.
            if (view is CoordinateView) {
                mNebulaeAd!!.setPoint(view.downPoint, view.upPoint,
                        view.downAdPoint, view.upAdPoint)
            }
            NebulaeAdMonitorManager.onAdClick(mView)
            mListener.onAdClicked(mAdProviderType)
        }
    }

}
