/*
 * Shows a dialog whose first text block carries two clickable spans, one routing to
 * Urls.URL_DISCLAIMER and one to Urls.URL_USER_PERMISSION_AGREEMENT, while the second block is
 * plain text. Callers attach agree and cancel actions through chainable setters. Each action runs
 * before the dialog dismisses itself. show() then turns off back-press and outside-touch
 * cancelling, so those do not close it.
 */
package cn.net.telridor.martin.ui.splash.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.dialog.BaseDialog
import cn.net.telridor.martin.R
import cn.net.telridor.martin.consts.Urls

class UserAgreementDialog : BaseDialog {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, themeResId: Int) : super(context, themeResId)

    override fun getLayout() = R.layout.dialog_user_agreement

    override fun initElements() {
        val tvStaticContent = findViewById<TextView>(R.id.tv_static_content)
        val tvRemoteContent = findViewById<TextView>(R.id.tv_remote_content)
        val resources = context.resources
        val color = resources.getColor(R.color.colorAccent)
        val staticContent = resources.getString(R.string.private_remind_content1)
        val remoteContent = resources.getString(R.string.private_remind_content2)

        val guideClickable: SpannableString = initClickable(staticContent, color)
        tvStaticContent.text = guideClickable
        // The spans react to taps only through this movement method; without it they are coloured
        // but do nothing.
        tvStaticContent.movementMethod = LinkMovementMethod.getInstance()
        tvRemoteContent.text = remoteContent
        hideCloseBtn()
        super.initElements()
    }


    /**
     * Returns this so both setters can be chained. A later call replaces the earlier listener,
     * because a view keeps one click listener.
     */
    fun setAgreeOnClick(action: () -> Unit): UserAgreementDialog {
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            action()
            dismiss()
        }
        return this
    }

    fun setCancelOnClick(action: () -> Unit): UserAgreementDialog {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            action()
            dismiss()
        }
        return this
    }

    /**
     * The string resource must contain each bracketed marker exactly. Otherwise indexOf gives -1
     * and setSpan rejects the negative start. For example, if the first marker starts at 10, its
     * span covers 10 until 18, since that marker is 8 characters long.
     */
    private fun initClickable(staticContent: String, color: Int): SpannableString {
        val guideClickable = SpannableString(staticContent)
        val userAgreementStr = "《用户服务协议》"
        val userAgreementIndex = staticContent.indexOf(userAgreementStr)
        val userAgreementClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterManager.route(context, Urls.URL_DISCLAIMER)
            }

            // Overriding this replaces the default link look with the accent colour and drops the
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }
        guideClickable.setSpan(userAgreementClickableSpan, userAgreementIndex, userAgreementIndex + userAgreementStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val privacyPolicyStr = "《隐私政策》"
        val privacyPolicyIndex = staticContent.indexOf(privacyPolicyStr)
        val privacyPolicyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterManager.route(context, Urls.URL_USER_PERMISSION_AGREEMENT)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }
        guideClickable.setSpan(privacyPolicyClickableSpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return guideClickable
    }

    override fun show() {
        super.show()
        // These are applied on every show, so back presses and outside taps leave the dialog open.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
