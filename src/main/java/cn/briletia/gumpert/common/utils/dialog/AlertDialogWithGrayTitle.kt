/*
 * Shows an alert with a title, a message, up to two buttons and an optional custom view, inflated
 * from its own layout inside the base gray-title dialog. Each setter stores its value in a field
 * and also writes it to the view when the layout already exists. initElements reapplies the stored
 * fields once the layout is in place, so the setters work before or after creation. The Builder
 * gathers values, starting the button texts from string resources, and create() passes them
 * through those setters. Either button calls its listener and then dismisses.
 */
package cn.briletia.gumpert.common.utils.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.utils.StringUtils

class AlertDialogWithGrayTitle : BaseDialogWithGrayTitle, View.OnClickListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    private var mTitle: String? = null
    private var mMessage: CharSequence? = null
    /**
     * Zero or less keeps the layout's own text size. Only a positive value, in sp, is applied.
     */
    private var mMessageTextSize: Int = 0
    private var mPositiveText: String? = null
    private var mNegativeText: String? = null
    private var mView: View? = null
    private var mPositiveListener: DialogInterface.OnClickListener? = null
    private var mNegativeListener: DialogInterface.OnClickListener? = null
    private var mCloseButtonListener: DialogInterface.OnClickListener? = null

    override fun getLayout(): Int {
        return R.layout.dialog_alert_with_gray_title
    }

    /**
     * Values set before the layout existed take effect here. A null or empty message hides the
     * message view.
     */
    override fun initElements() {
        super.initElements()
        if (StringUtils.isNotEmpty(mTitle)) {
            setTitle(mTitle)
        }
        if (TextUtils.isEmpty(mMessage)) {
            findViewById<TextView>(R.id.dl_message).visibility = View.GONE
        } else {
            // For example, a size of 14 sets the message to 14 sp, since TextView.setTextSize
            // takes sp.
            if (mMessageTextSize > 0) {
                findViewById<TextView>(R.id.dl_message).textSize = mMessageTextSize.toFloat()
            }
            findViewById<TextView>(R.id.dl_message).text = mMessage
        }
        setupButtons()
        setupCustomView()
    }

    fun setDialogTitle(title: String?) {
        this.mTitle = title
        setTitle(title)
    }

    fun setMessage(message: CharSequence?) {
        this.mMessage = message
        // The view is null before the layout is inflated; in that case initElements shows the
        // stored message instead.
        if (findViewById<TextView>(R.id.dl_message) != null) {
            findViewById<TextView>(R.id.dl_message).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dl_message).text = this.mMessage
        }
    }

    fun setMessageWithTextSize(message: CharSequence?, textSizeInSp: Int) {
        this.mMessage = message
        this.mMessageTextSize = textSizeInSp
        if (findViewById<TextView>(R.id.dl_message) != null) {
            findViewById<TextView>(R.id.dl_message).textSize = mMessageTextSize.toFloat()
            findViewById<TextView>(R.id.dl_message).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dl_message).text = this.mMessage
        }
    }

    fun setPositiveButton(text: String?, listener: DialogInterface.OnClickListener?) {
        mPositiveText = text
        this.mPositiveListener = listener
        // Only the text is updated here. Visibility and the click listener are set by setupButtons
        // during initElements.
        if (findViewById<Button>(R.id.dl_button_positive) != null) {
            findViewById<Button>(R.id.dl_button_positive).text = mPositiveText
        }
    }

    fun setNegativeButton(text: String?, listener: DialogInterface.OnClickListener?) {
        mNegativeText = text
        this.mNegativeListener = listener
        if (findViewById<Button>(R.id.dl_button_negative) != null) {
            findViewById<Button>(R.id.dl_button_negative).text = mNegativeText
        }
    }

    fun setOnCloseBtnClickListener(listener: DialogInterface.OnClickListener?) {
        this.mCloseButtonListener = listener
    }

    /**
     * The close action reaches its listener as BUTTON_NEGATIVE, the same code the negative button
     * uses, so a shared listener cannot tell the two apart by that argument.
     */
    override fun onCloseBtnClick() {
        if (mCloseButtonListener != null) {
            mCloseButtonListener!!.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        }
    }

    /**
     * Before the layout exists, setupCustomView finds no panel and does nothing, and initElements
     * adds the view later.
     */
    fun setView(view: View?) {
        this.mView = view
        setupCustomView()
    }

    /**
     * A button with null or empty text stays hidden. Both buttons route their clicks to onClick.
     */
    private fun setupButtons() {
        findViewById<Button>(R.id.dl_button_positive).setOnClickListener(this)
        if (TextUtils.isEmpty(mPositiveText)) {
            findViewById<Button>(R.id.dl_button_positive).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.dl_button_positive).text = mPositiveText
            findViewById<Button>(R.id.dl_button_positive).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.dl_button_negative).setOnClickListener(this)
        if (TextUtils.isEmpty(mNegativeText)) {
            findViewById<Button>(R.id.dl_button_negative).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.dl_button_negative).text = mNegativeText
            findViewById<Button>(R.id.dl_button_negative).visibility = View.VISIBLE
        }
    }

    /**
     * A custom view replaces the standard content: customPanel is shown and container_content is
     * hidden. Without a custom view, the panel is hidden.
     */
    private fun setupCustomView() {
        if (findViewById<FrameLayout>(R.id.customPanel) != null) {
            if (mView != null) {
                findViewById<FrameLayout>(R.id.customPanel).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.container_content).visibility = View.GONE
                // The view's own layout params are kept when it has them; otherwise it fills the
                // panel in both directions.
                if (mView!!.layoutParams != null) {
                    findViewById<FrameLayout>(R.id.customPanel).addView(mView)
                } else {
                    findViewById<FrameLayout>(R.id.customPanel).addView(
                        mView,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            } else {
                findViewById<FrameLayout>(R.id.customPanel).visibility = View.GONE
            }
        }
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog open. The dialog closes
     * whether or not a listener was given.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.dl_button_positive -> {
                if (mPositiveListener != null) {
                    this.mPositiveListener!!.onClick(this, DialogInterface.BUTTON_POSITIVE)
                }
                this.dismiss()
            }
            R.id.dl_button_negative -> {
                if (mNegativeListener != null) {
                    this.mNegativeListener!!.onClick(this, DialogInterface.BUTTON_NEGATIVE)
                }
                this.dismiss()
            }
        }
    }

    /**
     * Collects settings without touching any views, then builds the dialog in create().
     */
    class Builder constructor(private val mContext: Context) {

        private var mTitle: String = ""
        private var mMessage: CharSequence = ""
        /**
         * -1 marks that no size was chosen, so create() takes the plain setMessage path.
         */
        private var mMessageTextSize: Int = -1
        private var mPositiveText: String
        private var mNegativeText: String
        private var mPositiveListener: DialogInterface.OnClickListener? = null
        private var mNegativeListener: DialogInterface.OnClickListener? = null
        private var mCloseButtonListener: DialogInterface.OnClickListener? = null
        private var mView: View? = null

        /**
         * Both buttons start with resource texts, so they show by default. Passing an empty text,
         * for example setNegativeButton("", null), hides that button.
         */
        init {
            mPositiveText = mContext.getString(R.string.dialog_positive_btn)
            mNegativeText = mContext.getString(R.string.dialog_negative_btn)
        }

        fun setTitle(title: String): Builder {
            this.mTitle = title
            return this
        }

        fun setMessage(message: CharSequence): Builder {
            this.mMessage = message
            return this
        }

        /**
         * A size of 0 or below is ignored by create(), which then calls setMessage.
         */
        fun setMessageWithTextSize(message: String, textSizeInSp: Int): Builder {
            this.mMessage = message
            this.mMessageTextSize = textSizeInSp
            return this
        }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener?): Builder {
            mPositiveText = text
            this.mPositiveListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener?): Builder {
            mNegativeText = text
            this.mNegativeListener = listener
            return this
        }

        fun setOnCloseBtnClickListener(listener: DialogInterface.OnClickListener?): Builder {
            this.mCloseButtonListener = listener
            return this
        }

        fun setView(view: View): Builder {
            this.mView = view
            return this
        }

        fun setView(layoutId: Int): Builder {
            this.mView = View.inflate(mContext, layoutId, null)
            return this
        }

        fun create(): AlertDialogWithGrayTitle {
            val dialog = AlertDialogWithGrayTitle(mContext)
            dialog.setDialogTitle(mTitle)
            if (mMessageTextSize > 0) {
                dialog.setMessageWithTextSize(mMessage, mMessageTextSize)
            } else {
                dialog.setMessage(mMessage)
            }
            dialog.setPositiveButton(mPositiveText, mPositiveListener)
            dialog.setNegativeButton(mNegativeText, mNegativeListener)
            dialog.setOnCloseBtnClickListener(mCloseButtonListener)
            // A null view leaves the custom panel hidden once the layout exists.
            dialog.setView(mView)
            return dialog
        }

        fun show() {
            val dialog = create()
            // The dialog is built but not shown when the Activity is finishing, so no window is
            // attached to an Activity that is going away.
            if (mContext is Activity && mContext.isFinishing) {
                return
            }
            dialog.show()
        }
    }
}
