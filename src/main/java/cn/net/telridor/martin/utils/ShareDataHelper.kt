/*
 * Turns a WebShareContent into a Umeng ShareAction for the given activity, choosing the attached
 * media by shareType: a link card for WEB, one image for PIC, and the app's splash icon for EMPTY.
 * The action is only built and returned here, not opened.
 */
package cn.net.telridor.martin.utils

import android.app.Activity
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.WebShareContent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareDataHelper {
    fun getUMShareAction(activity: Activity, shareContent: WebShareContent): ShareAction {
        val action: ShareAction
        when (shareContent.shareType) {
            WebShareContent.ShareType.WEB -> {
                val webMedia = UMWeb(shareContent.link).also {
                    it.title = shareContent.title
                    it.description = shareContent.summary
                    // A blank imgurl leaves the card with no thumbnail rather than building an
                    // image from an empty address.
                    if (shareContent.imgurl.isNotBlank()) {
                        it.thumb = UMImage(activity, shareContent.imgurl)
                    }
                }
                action = ShareAction(activity).withMedia(webMedia)

            }
            WebShareContent.ShareType.PIC -> {
                // Only one image is shared: picurl when not blank, else the first entry of
                // picurls, else the splash icon; for example a blank picurl with two picurls
                // shares picurls[0].
                val asset = when {
                    shareContent.picurl.isNotBlank() -> UMImage(activity, shareContent.picurl)
                    shareContent.picurls.isNotEmpty() -> UMImage(activity, shareContent.picurls[0])
                    else -> UMImage(activity, R.drawable.icon_splash)

                }
                action  = ShareAction(activity).withMedia(asset)
            }

            WebShareContent.ShareType.EMPTY ->
                action = ShareAction(activity).withMedia(UMImage(activity, R.drawable.icon_splash))
        }
        return action
    }
}
