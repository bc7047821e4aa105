/*
 * Builds request headers as one JSON object string, covering the user token, app identity, device
 * model and screen metrics, network, location and push token. The IMEI, IMSI, MAC, Android ID and
 * OAID are read only when isPrivateAgreementSigned returns true; otherwise they are sent as empty
 * strings. City ID defaults to "1" when there is no current city, and latitude and longitude are
 * empty when there is no location. Any exception while gathering values makes the whole result an
 * empty string.
 */
package cn.net.telridor.martin.utils

import android.os.Build
import cn.briletia.gumpert.common.base.BaseApplication.Companion.CONTEXT
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.core.utils.NetUtil
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.umeng.UmengManager
import cn.net.telridor.martin.MartinAppInitializer.isPrivateAgreementSigned
import cn.net.telridor.martin.manager.AccountsManager
import org.json.JSONObject

object RequestHeaderJsonUtil {
    fun getParamsJson(): String {
        return try {
            // With org.json, putting a null value removes the key, so any lookup that returns null
            // leaves that header absent rather than empty.
            val jsonObject = JSONObject()
                    .put("Content-Type", "application/json")
                    .put("X-Briletia-Access-Token", AccountsManager.getUserToken())
                    .put("X-Briletia-Android-Id", if (isPrivateAgreementSigned(CONTEXT)) PackageUtils.getAndroidID(CONTEXT) else "")
                    .put("X-Briletia-Oaid", if (isPrivateAgreementSigned(CONTEXT)) UmengManager.getOAID(CONTEXT) else "")
                    .put("X-Briletia-City-Id", LocationManager.getCurrentCity()?.id?.toString() ?: "1")
                    .put("X-Briletia-App-Name", PackageUtils.getPackageName(CONTEXT))
                    .put("X-Briletia-App-Version", PackageUtils.getVersionName(CONTEXT))
                    .put("X-Briletia-App-Package", PackageUtils.getPackageName(CONTEXT))
                    .put("X-Briletia-Mac", if (isPrivateAgreementSigned(CONTEXT)) PackageUtils.getAddress(CONTEXT) else "")
                    .put("X-Briletia-Model", Build.MODEL)
                    .put("X-Briletia-Brand", Build.BRAND)
                    .put("X-Briletia-Imsi", if (isPrivateAgreementSigned(CONTEXT)) PackageUtils.getIMSI(CONTEXT) else "")
                    .put("X-Briletia-Imei", if (isPrivateAgreementSigned(CONTEXT)) PackageUtils.getIMEI(CONTEXT) else "")
                    .put("X-Briletia-Os-Type", "android")
                    .put("X-Briletia-Os-Version", Build.VERSION.RELEASE)
                    .put("X-Briletia-Device-Width", "" + DisplayUtils.getScreenWidth(CONTEXT))
                    .put("X-Briletia-Device-Height", "" + DisplayUtils.getScreenHeight(CONTEXT))
                    .put("X-Briletia-Dpi", "" + DisplayUtils.getDensityDpi(CONTEXT))
                    .put("X-Briletia-Density", "" + DisplayUtils.getDensity(CONTEXT))
                    .put("X-Briletia-Network", NetUtil.getOperatorCode(CONTEXT))
                    .put("X-Briletia-Connection-Type", NetUtil.getNetWorkType(CONTEXT).value)
                    .put("X-Briletia-Latitude", LocationManager.getLocation()?.latitude?.toString() ?: "")
                    .put("X-Briletia-Longitude", LocationManager.getLocation()?.longitude?.toString() ?: "")
                    .put("X-Briletia-Push-Token", UmengManager.getToken(CONTEXT))

            // Serialized as a compact JSON object, keyed by header name.
            jsonObject.toString()
        } catch (e: Exception) {
            ""
        }
    }
}
