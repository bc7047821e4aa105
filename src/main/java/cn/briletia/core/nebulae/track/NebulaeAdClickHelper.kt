/*
 * Routes a click on an ad by its ad_type: download ads start a download, deep-link ads try to open
 * another app, picture ads open the ad's web page, and WeiXin ads launch an applet. An optional
 * callback learns which kind was clicked. For downloads it fires after the download starts, and
 * for the others before navigation. A null ad or an unmatched type does nothing.
 */
package cn.briletia.core.nebulae.track

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.utils.AdWxApiUtils
import cn.briletia.gumpert.common.utils.StringUtils

object NebulaeAdClickHelper {
    @JvmStatic
    @JvmOverloads
    fun onAdClick(context: Context, ad: NebulaeAd?, callBack: NebulaeAdClickCallBack? = null) {
        if (ad == null) {
            return
        }
        val adType = ad.ad_type

        // Types matching no branch are ignored, and the callback is not called.
        if (adType == NebulaeAdType.DOWNLOAD.value) {
            NebulaeAdHelper.startDownLoad(context, ad.url, ad)
            callBack?.onDownloadAdClicked()
        } else if (adType == NebulaeAdType.DEEPLINK.value) {
            callBack?.onDeepLinkAdClicked()
            toDeepLink(context, ad)
        } else if (adType == NebulaeAdType.PIC.value) {
            callBack?.onNormalAdClicked()
            toWebActivity(context, ad)
        } else if (adType == NebulaeAdType.WEIXIN.value) {
            callBack?.onWeiXinAdClicked()
            toLaunchApplet(context, ad)
        }
    }

    // Falls back to the web page when the deep link is missing or cannot be opened
    private fun toDeepLink(context: Context, ad: NebulaeAd) {
        if (StringUtils.isEmpty(ad.deeplink_url)) {
            toWebActivity(context, ad)
            return
        }
        var deeplinkUrl = ad.deeplink_url
        // The deep link is rewritten the same way as web URLs before it is parsed.
        deeplinkUrl = NebulaeAdHelper.replaceUrlPoint(deeplinkUrl, ad)

        if (!TextUtils.isEmpty(deeplinkUrl)) {
            try {
                val intent = Intent.parseUri(deeplinkUrl, 0)
                // Adding BROWSABLE and clearing the component and selector keeps a crafted URI
                // from naming a specific target activity.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                if (intent.resolveActivity(NebulaeManager.mContext.packageManager) != null) {
                    // NEW_TASK is required to start an activity from a context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    NebulaeManager.mContext.startActivity(intent)
                    NebulaeAdHelper.reportDeepLinkSuccess(ad)
                } else {
                    handleDeeplinkFailed(context, ad)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                handleDeeplinkFailed(context, ad)
            }
        } else {
            handleDeeplinkFailed(context, ad)
        }
    }


    private fun handleDeeplinkFailed(context: Context, ad: NebulaeAd) {
        // Each failure is reported once before the web fallback, which silently does nothing if
        // url is empty.
        NebulaeAdHelper.reportDeepLinkFailed(ad, 2)
        toWebActivity(context, ad)
    }

    private fun toWebActivity(context: Context, ad: NebulaeAd) {
        if (StringUtils.isEmpty(ad.url)) {
            return
        }
        val url = NebulaeAdHelper.replaceUrlPoint(ad.url, ad)

        NebulaeManager.webViewJumpLogic(context, url)
    }

    private fun toLaunchApplet(context: Context, ad: NebulaeAd) {
        // An empty applet_id skips the launch even though the callback already fired.
        if (StringUtils.isEmpty(ad.applet_id)) {
            return
        }
        AdWxApiUtils.launchApplet(context, ad.applet_id, ad.applet_path, 0)
    }


    interface NebulaeAdClickCallBack {
        fun onDownloadAdClicked()
        fun onDeepLinkAdClicked()
        fun onNormalAdClicked()
        fun onWeiXinAdClicked()
    }
}
