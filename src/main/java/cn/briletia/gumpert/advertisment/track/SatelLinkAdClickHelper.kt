/*
 * Routes a click on an ad by its ad_type: download ads start a download, deeplink ads try to open
 * an external app and fall back to the ad's web page, and picture ads open the web page. Any other
 * type does nothing. The optional callback is told which kind was clicked, after the download
 * starts for download ads but before navigation for the other two kinds.
 */
package cn.briletia.gumpert.advertisment.track

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import cn.briletia.gumpert.advertisment.SatelLinkManager
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdType
import cn.briletia.gumpert.common.utils.StringUtils

/**
 *结构化广告点击逻辑
 */
object SatelLinkAdClickHelper {

    interface SatelLinkAdClickCallBack {
        fun onNormalAdClicked()
        fun onDownloadAdClicked()
        fun onDeepLinkAdClicked()
    }

    @JvmOverloads
    @JvmStatic
    fun onAdClick(context: Context, ad: SatelLinkAd?, callBack: SatelLinkAdClickCallBack? = null) {
        // A null ad is ignored and no callback fires.
        ad ?: return
        when (ad.ad_type) {
            SatelLinkAdType.DOWNLOAD.value -> {
                SatelLinkAdHelper.startDownLoad(context, ad.url, ad)
                callBack?.onDownloadAdClicked()
            }
            SatelLinkAdType.DEEPLINK.value -> {
                callBack?.onDeepLinkAdClicked()
                toDeepLink(context, ad)
            }
            SatelLinkAdType.PIC.value -> {
                callBack?.onNormalAdClicked()
                toWebActivity(ad)
            }
            else -> {
            }
        }
    }

    private fun toDeepLink(context: Context, ad: SatelLinkAd) {
        // With no deeplink at all, the click goes straight to the web page without a failure
        // report.
        if (StringUtils.isEmpty(ad.deeplink_url)) {
            toWebActivity(ad)
            return
        }
        var deeplink = ad.deeplink_url
        deeplink = SatelLinkAdHelper.replaceUrlPoint(deeplink, ad.downPoint, ad.upPoint)
        if (!TextUtils.isEmpty(deeplink)) {
            try {
                val intent = Intent.parseUri(deeplink, 0)
                // Clearing component and selector and requiring BROWSABLE keeps the parsed URI
                // from naming a specific component directly.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                if (intent.resolveActivity(SatelLinkManager.context.packageManager) != null) {//判断是否可以跳转
                    // The assignment replaces any flags parsed from the URI; a new task is needed
                    // because the start comes from a non-Activity context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    SatelLinkManager.context.startActivity(intent)
                    SatelLinkAdHelper.reportDeepLinkSuccess(ad)
                } else {
                    handleDeeplinkFailed(ad)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                handleDeeplinkFailed(ad)
            }
        } else {
            handleDeeplinkFailed(ad)
        }
    }

    /**
     * Each failed deeplink path reports the failure and then opens the web page.
     */
    private fun handleDeeplinkFailed(ad: SatelLinkAd) {
        SatelLinkAdHelper.reportDeepLinkFailed(ad, 2)
        toWebActivity(ad)
    }

    private fun toWebActivity(ad: SatelLinkAd) {
        // An empty url ends the click with no navigation.
        if (StringUtils.isEmpty(ad.url)) return
        val url = SatelLinkAdHelper.replaceUrlPoint(ad.url, ad.downPoint, ad.upPoint)
        SatelLinkManager.webViewJumpLogic(url, ad.isSatelLinkAd())
    }
}
