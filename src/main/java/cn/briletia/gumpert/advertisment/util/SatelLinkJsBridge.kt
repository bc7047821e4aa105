/*
 * Exposes methods to page JavaScript through @JavascriptInterface, letting a page open deep links
 * and hand ad JSON to the native exposure and click handling.
 */
package cn.briletia.gumpert.advertisment.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.track.SatelLinkAdClickHelper
import cn.briletia.gumpert.advertisment.track.SatelLinkAdHelper
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.JsonUtils

class SatelLinkJsBridge {

    @JavascriptInterface
    fun getRequestParams(): String {
        // Always returns an empty string.
        return ""
    }

    @JavascriptInterface
    fun deepLinkJump(url: String): Int {
        // Returns 1 when startActivity succeeds and 0 when no app can handle the URI; other
        // exceptions are not caught.
        var flag = 0
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Needed because the start uses the application context rather than an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            BaseApplication.CONTEXT.startActivity(intent)
            flag = 1
        } catch (e: ActivityNotFoundException) {
        }
        return flag
    }

    /**
     * 广告曝光上报
     */
    @JavascriptInterface
    fun adShow(adJson: String) {
        val ad = JsonUtils.fromJson(adJson, SatelLinkAd::class.java)
        SatelLinkAdHelper.reportAdShow(ad)
    }

    /**
     * 广告点击处理
     */
    @JavascriptInterface
    fun adClick(adJson: String){
        val ad = JsonUtils.fromJson(adJson, SatelLinkAd::class.java)
        // No callback is passed, so only the click routing runs.
        SatelLinkAdClickHelper.onAdClick(BaseApplication.CONTEXT, ad, null)
    }
}
