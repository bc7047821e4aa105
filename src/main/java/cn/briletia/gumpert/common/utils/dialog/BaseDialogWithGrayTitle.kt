/*
 * Provides a dialog base with a gray title bar and a close button, into which each subclass
 * inflates its own body layout. onCreate builds the frame, fills the content stub from getLayout
 * and then calls initElements. show then sizes the window, and closing by button or by cancel runs
 * onCloseBtnClick after the dialog cancels.
 */
package cn.briletia.gumpert.common.utils.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.gumpert.common.utils.ext.getScreenWidth
import kotlin.math.roundToInt

abstract class BaseDialogWithGrayTitle @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.BaseDialog
) :
    Dialog(context, themeResId) {

    protected abstract fun getLayout(): Int

    private lateinit var mContainer: View

    protected open fun initElements() {

    }

    protected open fun onCloseBtnClick() {

    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContainer = View.inflate(context, R.layout.dialog_base_with_gray_title, null)
        setContentView(mContainer)
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.close).setOnClickListener { cancel() }

        // The stub's layout must be set before inflate, and initElements runs after it so the
        // subclass can find its own views.
        findViewById<ViewStub>(R.id.content_stub).setLayoutResource(getLayout())
        findViewById<ViewStub>(R.id.content_stub).inflate()

        initElements()
    }

    protected fun setTitle(title: String?) {
        if (findViewById<TextView>(R.id.tv_dialog_title) != null) {
            findViewById<TextView>(R.id.tv_dialog_title).text = title
        }
    }

    protected fun hideCloseBtn() {
        findViewById<ImageView>(R.id.close).visibility = View.GONE
    }

    /**
     * The close button and, while the dialog is cancelable, the back key both end up here, so
     * onCloseBtnClick fires for each way of cancelling.
     */
    override fun cancel() {
        super.cancel()
        onCloseBtnClick()
    }

    /**
     * super.show runs onCreate on first use, so mContainer exists before it is measured. Example:
     * on a 1080 px wide screen the width is 864 and the height cap is 756.
     */
    override fun show() {
        super.show()
        if (window != null) {
            val wlp = window!!.attributes
            wlp.width = dialogWidth
            wlp.height = if (isContentExceedMaxHeight()) dialogMaxHeight else ViewGroup.LayoutParams.WRAP_CONTENT
            window!!.attributes = wlp
        }
    }

    private fun isContentExceedMaxHeight(): Boolean {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY)
        mContainer.measure(
            widthSpec,
            View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(context), View.MeasureSpec.AT_MOST)
        )
        return mContainer.measuredHeight > dialogMaxHeight
    }

    companion object {

        /**
         * Recomputed on every access from the application context; the height cap is 70% of the
         * screen width, not of its height.
         */
        val dialogWidth: Int
            get() = (getScreenWidth(BaseApplication.CONTEXT) * 0.8).roundToInt()

        val dialogMaxHeight: Int
            get() = (getScreenWidth(BaseApplication.CONTEXT) * 0.7).roundToInt()
    }
}
