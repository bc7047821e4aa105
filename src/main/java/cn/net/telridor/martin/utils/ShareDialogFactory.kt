/*
 * Wraps a prepared ShareAction in a ShareDialog and shows it with the given FragmentManager; every
 * callback is empty, so dialog clicks trigger nothing extra here.
 */
package cn.net.telridor.martin.utils

import androidx.fragment.app.FragmentManager
import cn.briletia.gumpert.umeng.dialog.ShareDialog
import com.umeng.socialize.ShareAction

object ShareDialogFactory {
    fun showShareDialog(shareAction: ShareAction, fragmentManager: FragmentManager) {
        val dialog = ShareDialog(shareAction)
            .setShareCallBack(object : ShareDialog.ShareDialogClickCallBack {
                override fun onShowDialog() {

                }

                override fun onWxShareClicked() {}
                override fun onFriendShareClicked() {}
                override fun onCloseClicked() {}
            })

        // The tag lets this dialog be looked up by name in the fragment manager.
        dialog.show(fragmentManager, "SHARE_DIALOG")
    }
}
