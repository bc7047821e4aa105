/*
 * Shows a full-screen translucent share sheet for a prepared ShareAction, letting the user send it
 * to one of two WEIXIN targets or close it. The caller builds the ShareAction, passes it to the
 * constructor and may chain setShareCallBack before showing the dialog. On a tap the dialog sets
 * the platform, calls share(), reports the tap through the callback and dismisses itself. When the
 * action carries an image, a preview of that image is loaded into the layout.
 */
package cn.briletia.gumpert.umeng.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.briletia.gumpert.umeng.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

class ShareDialog(private val shareAction: ShareAction? = null) : DialogFragment() {
    private var mShareCallBack: ShareDialogClickCallBack? = null
    /**
     * Returns this so the call can be chained onto construction; the callback is a plain field, so
     * only this instance holds it.
     */
    fun setShareCallBack(callback: ShareDialogClickCallBack): ShareDialog {
        this.mShareCallBack = callback
        return this
    }

    interface ShareDialogClickCallBack {
        fun onCloseClicked()
        fun onFriendShareClicked()
        fun onWxShareClicked()
        fun onShowDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
        // Re-created by the system, it has lost its share action: there is nothing to share.
        if (shareAction == null) dismissAllowingStateLoss()
    }

    /**
     * Dims the screen behind the sheet to 0.8, and touches outside the window do not close it, so
     * the user leaves through the sheet's own buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = dialog.window!!.attributes
        lp.dimAmount = 0.8f
        dialog.window!!.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(R.layout.dialog_share, container)
        initViews(contentView)
        // Fires every time the view is built, so the callback can run more than once if the view
        // is re-created.
        mShareCallBack?.onShowDialog()
        return contentView
    }

    @SuppressLint("NewApi")
    private fun initViews(view: View) {
        // Each target sets its platform on the shared action and shares it. With a null action
        // nothing is shared, but the callback still fires and the dialog still dismisses. The
        // friends container uses WEIXIN with onWxShareClicked, and the circle container uses
        // WEIXIN_CIRCLE with onFriendShareClicked.
        view.findViewById<View>(R.id.wx_friends_container).setOnClickListener {
            shareAction?.setPlatform(SHARE_MEDIA.WEIXIN)?.share()
            mShareCallBack?.onWxShareClicked()
            dismiss()
        }
        view.findViewById<View>(R.id.wx_circle_container).setOnClickListener {
            shareAction?.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)?.share()
            mShareCallBack?.onFriendShareClicked()
            dismiss()
        }

        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            mShareCallBack?.onCloseClicked()
            dismiss()
        }

        val imagePreview = view.findViewById<ImageView>(R.id.iv_share_image)

        val umImage = shareAction?.shareContent?.mMedia

        // The preview is shown only when the media is a UMImage; its style picks a url, file or
        // bitmap source, and any other style leaves the view empty but still visible.
        if (umImage is UMImage) {
            when (umImage.imageStyle) {
                UMImage.URL_IMAGE -> imagePreview.load(umImage.asUrlImage())
                UMImage.FILE_IMAGE -> imagePreview.load(umImage.asFileImage())
                UMImage.RES_IMAGE -> imagePreview.load(umImage.asBitmap())
            }
            imagePreview.visibility = View.VISIBLE
        }
    }

}
