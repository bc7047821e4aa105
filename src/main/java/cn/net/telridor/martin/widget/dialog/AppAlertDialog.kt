/*
 * A dialog fragment that shows a title, scrollable content and a close button. Its content slides
 * in from the top and slides back out before the dialog goes away. Builder creates the fragment,
 * passes the title, the content and a dismiss listener through its setters, and then shows it. The
 * title and content are written to the saved-state bundle and read back in onCreate, so a
 * recreated fragment shows the same text.
 */
package cn.net.telridor.martin.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.briletia.gumpert.common.base.BaseApplication
import cn.net.telridor.martin.R
import cn.net.telridor.martin.utils.SimpleAnimationListener

/**
 * 安卓弹框
 */
class AppAlertDialog : DialogFragment(), View.OnClickListener {

    private var mDismissCallback: DialogInterface.OnDismissListener? = null
    private var mTitle = ""
    private var mContent = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before onCreateDialog builds the Dialog, or it does
        // not apply.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
        // The bundle is null on first creation, so the values set through Builder stay. On
        // recreation they are restored from the bundle, falling back to an empty string.
        savedInstanceState?.let {
            mTitle = it.getString("title", "")
            mContent = it.getString("content", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", mTitle)
        outState.putString("content", mContent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = dialog.window!!.attributes
        // Dims whatever is behind the dialog by 0.8. This takes effect only because
        // FLAG_DIM_BEHIND is added above.
        lp.dimAmount = 0.8f
        dialog.window!!.attributes = lp
        // Taps outside the dialog do not close it, so the close button is the way out that this
        // code provides.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.app_alert_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(this)
        val animSlide = AnimationUtils.loadAnimation(BaseApplication.CONTEXT, R.anim.slide_in_from_top)
        requireView().findViewById<TextView>(R.id.tv_title).text = mTitle
        requireView().findViewById<TextView>(R.id.tv_content).text = mContent
        // Lets long content scroll inside the TextView instead of being cut off.
        requireView().findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        requireView().findViewById<RelativeLayout>(R.id.content_container).startAnimation(animSlide)
    }

    /**
     * Overridden so that closing first plays slide_out_to_top. The dialog is actually removed only
     * when the animation ends, through dismissAllowingStateLoss, which does not throw if the state
     * has already been saved.
     */
    override fun dismiss() {
        val animSlide = AnimationUtils.loadAnimation(BaseApplication.CONTEXT, R.anim.slide_out_to_top)
        val animListener: Animation.AnimationListener = object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                // Posting to the container runs the dismissal after the animation callback has
                // returned, not inside it.
                requireView().findViewById<RelativeLayout>(R.id.content_container).post { dismissAllowingStateLoss() }
            }
        }
        animSlide.setAnimationListener(animListener)
        requireView().findViewById<RelativeLayout>(R.id.content_container).startAnimation(animSlide)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The external listener runs before super finishes the fragment's own dismissal.
        mDismissCallback?.onDismiss(dialog)
        super.onDismiss(dialog)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.close) {
            dismiss()
        }
    }

    /**
     * These setters are private, so only Builder sets the text. They must be called before show,
     * because onViewCreated reads the fields when the view is built.
     */
    private fun setTitle(title: String) {
        mTitle = title
    }

    private fun setContent(content: String) {
        mContent = content
    }

    fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        mDismissCallback = dismissListener
    }

    /**
     * Collects the settings and hands them to a new AppAlertDialog in show, so each call to show
     * creates a fresh fragment.
     */
    class Builder {
        private var mDismissCallback: DialogInterface.OnDismissListener? = null
        private var mTitle = ""
        private var mContent = ""

        fun setTitle(title: String): Builder {
            mTitle = title
            return this
        }

        fun setContent(content: String): Builder {
            mContent = content
            return this
        }

        fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener): Builder {
            mDismissCallback = dismissListener
            return this
        }

        fun show(fragmentManager: FragmentManager, tag: String) {
            val appAlertDialog = AppAlertDialog()
            appAlertDialog.setTitle(mTitle)
            appAlertDialog.setContent(mContent)
            appAlertDialog.setOnDismissListener(mDismissCallback)
            appAlertDialog.show(fragmentManager, tag)
        }
    }
}
