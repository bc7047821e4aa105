/*
 * Frames a subclass's layout in a shared dialog layout with a close button. onCreate sets the
 * frame, inflates getLayout() into the stub and then calls initElements, so subclass views exist
 * only from that point on. Touches outside the dialog do not cancel it.
 */
package cn.briletia.gumpert.common.utils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageButton

import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.utils.ext.getScreenWidth

abstract class BaseDialog @JvmOverloads constructor(context: Context?, themeResId: Int = R.style.BaseDialog) :
    Dialog(context!!, themeResId) {

    private var mHideCloseBtn = false

    protected open fun initElements() {

    }

    protected fun onCloseBtnClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base)
        setCanceledOnTouchOutside(false)
        // Dismisses first, then calls the hook, which does nothing here.
        findViewById<ImageButton>(R.id.close).setOnClickListener{
            dismiss()
            onCloseBtnClick(it)
        }
        if (mHideCloseBtn) {
            findViewById<ImageButton>(R.id.close).visibility = View.GONE
        }
        val stub = findViewById<ViewStub>(R.id.content_stub)
        stub.layoutResource = getLayout()
        stub.inflate()
        initElements()
    }

    /**
     * This works before or after onCreate: the flag hides the button in onCreate, and the ?. call
     * skips the view if it is not there yet.
     */
    fun hideCloseBtn(){
        mHideCloseBtn = true
        findViewById<ImageButton>(R.id.close)?.visibility = View.GONE
    }

    override fun show() {
        super.show()
        val window = window
        if (window != null) {
            val wlp = window.attributes
            // The width is set after super.show() when the window exists; a 1080 px screen gives a
            // width of 864 px.
            wlp.width = (context.getScreenWidth() * 0.8).toInt()
            window.attributes = wlp
        }
    }

    protected abstract fun getLayout(): Int
}
