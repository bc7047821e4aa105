/*
 * A loading dialog that a touch outside cannot close; show starts the waving-points animation once
 * the dialog is up, and hide stops it before the dialog is hidden.
 */
package cn.net.telridor.martin.widget.dialog

import android.app.Dialog
import android.content.Context
import cn.briletia.gumpert.common.widgets.WavingPoints
import cn.net.telridor.martin.R

/**
 * 加载中弹框，没有关闭按钮，点击外部不消失
 */
class AppLoadingDialog(context: Context) : Dialog(context, R.style.BaseDialog) {

    init {
        setContentView(R.layout.dialog_app_loading)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        findViewById<WavingPoints>(R.id.loading_points).startAnim()
    }

    override fun hide() {
        findViewById<WavingPoints>(R.id.loading_points).stopAnim()
        super.hide()
    }
}
