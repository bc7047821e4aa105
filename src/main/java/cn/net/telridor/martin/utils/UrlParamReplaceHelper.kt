/*
 * Fills placeholder tokens in a URL with live values: user token, device identifiers, city and
 * province, coordinates, status bar height and the current time. replaceParam checks each token in
 * a fixed order and replaces every occurrence of it. Device identifiers are written only once the
 * privacy agreement is signed, and otherwise each becomes an empty string. initParams must run
 * with an activity first, or the status bar token gets 0. Any exception drops every replacement
 * and returns the input as given.
 */
package cn.net.telridor.martin.utils

import android.app.Activity
import android.location.Location
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.advertisment.net.MessageDigestUtils
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.umeng.UmengManager
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.manager.AccountsManager
import com.gyf.immersionbar.ImmersionBar

object UrlParamReplaceHelper {
    /**
     * Status bar height cached by initParams; it stays 0 until that call.
     */
    private var mStatusBarHeight = 0

    fun initParams(activity: Activity) {
        mStatusBarHeight = ImmersionBar.getStatusBarHeight(activity)
    }

    /**
     * Tokens absent from the url are never looked up, so a url holding only __ts__ reads just the
     * clock.
     */
    fun replaceParam(url: String): String {
        var replacedUrl = url
        try {
            if (replacedUrl.contains("__briletia_token__")) {
                replacedUrl = replacedUrl.replace("__briletia_token__", AccountsManager.getUserToken())
            }
            if (replacedUrl.contains("__imei__")) {
                replacedUrl = replacedUrl.replace("__imei__", if (MartinAppInitializer.isPrivateAgreementSigned(BaseApplication.CONTEXT)) PackageUtils.getIMEI(BaseApplication.CONTEXT) else "")
            }
            if (replacedUrl.contains("__md5_imei__")) {
                //当前未同意隐私协议不得收集相关数据
                replacedUrl = replacedUrl.replace("__md5_imei__", if (MartinAppInitializer.isPrivateAgreementSigned(BaseApplication.CONTEXT)) MessageDigestUtils.md5(PackageUtils.getIMEI(BaseApplication.CONTEXT)) else "")
            }
            if (replacedUrl.contains("__imsi__")) {
                replacedUrl = replacedUrl.replace("__imsi__", if (MartinAppInitializer.isPrivateAgreementSigned(BaseApplication.CONTEXT)) PackageUtils.getIMSI(BaseApplication.CONTEXT) else "")
            }
            if (replacedUrl.contains("__mac__")) {
                replacedUrl = replacedUrl.replace("__mac__", if (MartinAppInitializer.isPrivateAgreementSigned(BaseApplication.CONTEXT)) PackageUtils.getAddress(BaseApplication.CONTEXT) else "")
            }
            if (replacedUrl.contains("__oaid__")) {
                replacedUrl = replacedUrl.replace("__oaid__", if (MartinAppInitializer.isPrivateAgreementSigned(BaseApplication.CONTEXT)) UmengManager.getOAID(BaseApplication.CONTEXT) else "")
            }
            if (replacedUrl.contains("__android_id__")) {
                replacedUrl = replacedUrl.replace("__android_id__", if (MartinAppInitializer.isPrivateAgreementSigned(BaseApplication.CONTEXT)) PackageUtils.getAndroidID(BaseApplication.CONTEXT) else "")
            }
            if (replacedUrl.contains("__city_name__")) {
                // An unknown city becomes an empty string for this token.
                val cityName = LocationManager.getCurrentCity()?.city ?: ""
                replacedUrl = replacedUrl.replace("__city_name__", cityName)
            }
            if (replacedUrl.contains("__city_id__")) {
                // Unlike the name tokens, a missing city gives the text "null", since ?. yields
                // null and toString() turns it into "null".
                replacedUrl = replacedUrl.replace("__city_id__", LocationManager.getCurrentCity()?.id.toString())
            }
            if (replacedUrl.contains("__province_name__")) {
                val provinceName = LocationManager.getCurrentCity()?.province ?: ""
                replacedUrl = replacedUrl.replace("__province_name__", provinceName)
            }
            // For example, a cached height of 63 turns h=__status_bar_height__ into h=63.
            if (replacedUrl.contains("__status_bar_height__")) {
                replacedUrl = replacedUrl.replace("__status_bar_height__", mStatusBarHeight.toString())
            }
            if (replacedUrl.contains("__latitude__")) {
                // With no location this writes the text "null"; each coordinate token calls
                // getLocation on its own, so the two values come from separate reads.
                replacedUrl = replacedUrl.replace("__latitude__", LocationManager.getLocation()?.latitude.toString())
            }
            if (replacedUrl.contains("__longitude__")) {
                replacedUrl = replacedUrl.replace("__longitude__", LocationManager.getLocation()?.longitude.toString())
            }
            if (replacedUrl.contains("__ts__")) {
                replacedUrl = replacedUrl.replace("__ts__", System.currentTimeMillis().toString())
            }
        } catch (ex: Exception) {
            replacedUrl = url
        }

        return replacedUrl
    }
}
