/*
 * A full-screen translucent fragment dialog that shows a token's popup. setData must hand it the
 * TokenInfo and the callback before its view is built, because onViewCreated reads mTokenInfo once
 * to fill texts, images and prices, and it hides each part whose data is empty. The jump button
 * passes the token's target to the callback. Closing plays a slide-out animation before the
 * fragment is really dismissed, and onDismiss reports the end to the callback.
 */
package cn.net.telridor.martin.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.briletia.gumpert.common.utils.ext.gone
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.TokenInfo
import cn.net.telridor.martin.utils.SimpleAnimationListener

/**
 * 口令弹框
 */
class AppTokenDialog : DialogFragment() {

    interface TokenDialogCallBack {
        fun onJump(target: String)
        fun onDismiss()
    }

    /**
     * Starts as an empty TokenInfo so the view can be built even if setData was never called;
     * neither field is saved in the Bundle, so a recreated fragment gets the empty info and no
     * callback.
     */
    private var mTokenInfo = TokenInfo()
    private var mCallBack: TokenDialogCallBack? = null

    fun setData(tokenInfo: TokenInfo, callBack: TokenDialogCallBack) {
        mTokenInfo = tokenInfo
        mCallBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Dims what is behind the window to 80%; the attributes are read, changed and set back so
        // the window applies the new dimAmount.
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = dialog.window!!.attributes
        lp.dimAmount = 0.8f
        dialog.window!!.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_app_token, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = mTokenInfo
        view.findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_popup_name).text = info.popup_name
        view.findViewById<TextView>(R.id.tv_tips).text = info.tips
        view.findViewById<TextView>(R.id.tv_txt).text = info.txt
        val banner = view.findViewById<ImageView>(R.id.iv_banner)
        // An empty banner URL hides the image instead of loading nothing into it.
        if (info.banner.isEmpty()) banner.gone() else banner.load(info.banner)
        val midInfo = info.mid_info
        if (midInfo == null) {
            view.findViewById<LinearLayout>(R.id.mid_container).gone()
        } else {
            view.findViewById<ImageView>(R.id.iv_mid_image).load(midInfo.img)
            view.findViewById<TextView>(R.id.tv_mid_txt).text = midInfo.txt
            view.findViewById<TextView>(R.id.tv_mid_desc).text = midInfo.desc
        }
        val price = view.findViewById<TextView>(R.id.tv_price)
        // A price of 0 or below hides the view; any other price is prefixed with ¥.
        if (info.price > 0) price.text = "¥${info.price}" else price.gone()
        val delPrice = view.findViewById<TextView>(R.id.tv_del_price)
        if (info.del_price > 0) {
            delPrice.text = "¥${info.del_price}"
            delPrice.paintFlags = delPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            delPrice.gone()
        }
        view.findViewById<TextView>(R.id.btn_jump).apply {
            text = info.btn_txt
            // The callback gets the token's target, and the dialog itself stays open.
            setOnClickListener { mCallBack?.onJump(info.target) }
        }
        val animSlide = AnimationUtils.loadAnimation(BaseApplication.CONTEXT, R.anim.slide_in_from_top)
        view.findViewById<View>(R.id.content_container).startAnimation(animSlide)
    }

    /**
     * Every dismiss, including the close button's, first slides the content out and only ends the
     * fragment when the animation ends; requireView means this may be called only while the view
     * exists.
     */
    override fun dismiss() {
        val animSlide = AnimationUtils.loadAnimation(BaseApplication.CONTEXT, R.anim.slide_out_to_top)
        animSlide.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                // Posted to the view's queue so dismissAllowingStateLoss runs after the animation
                // callback returns, and does not fail if the host has already saved its state.
                requireView().findViewById<View>(R.id.content_container).post { dismissAllowingStateLoss() }
            }
        })
        requireView().findViewById<View>(R.id.content_container).startAnimation(animSlide)
    }

    override fun onDismiss(dialog: DialogInterface) {
        mCallBack?.onDismiss()
        super.onDismiss(dialog)
    }
}
