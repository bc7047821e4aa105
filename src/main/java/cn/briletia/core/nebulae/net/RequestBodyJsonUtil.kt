/*
 * Builds the device and app profile sent with network requests, in two forms: a JSON string that
 * merges an OkHttp form body's fields with the profile, and a plain string map. Both read shared
 * state from NebulaeManager (context, location, marks), NebulaeApiService (user agent, city id)
 * and the utility helpers. Both turn any exception into an empty result instead of throwing.
 */
package cn.briletia.core.nebulae.net

import android.os.Build

import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.core.utils.MarketUtils
import cn.briletia.core.utils.NetUtil
import cn.briletia.core.utils.PackageUtils

import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier

import java.util.UUID

import okhttp3.FormBody
import okhttp3.RequestBody

import org.json.JSONObject

object RequestBodyJsonUtil {

    /**
     * Form fields are written first, so a form field with a profile key such as "version" is
     * replaced by the profile value below. A null or non-form body adds no fields. Returns the
     * JSON text, or an empty string if any lookup throws.
     */
    fun generateFormParam(body: RequestBody?):String{
        try {
            val location = NebulaeManager.getLocation()
            val jsonObject = JSONObject()
            if (body is FormBody){
                val size = body.size
                if (size > 0){
                    var i = 0
                    // The loop is do-while, so the size check above is what stops index 0 being
                    // read on an empty form. A body with fields a=1 and b=2 gives
                    // {"a":"1","b":"2"} before the profile keys are added.
                    do {
                        jsonObject.put(body.name(i), body.value(i))
                    } while (++i < size)
                }
            }
            // When the OAID lookup comes back empty, the "oaid" key is filled from PackageUtils'
            // pseudo ID instead.
            var oaid = DeviceIdentifier.getOAID(NebulaeManager.mContext)
            if (oaid.isEmpty()){
                oaid = PackageUtils.getPseudoID()
            }
            jsonObject.put("version", "1.3.9")
            jsonObject.put("sdk_version", "1.0.3")
            jsonObject.put("user_agent", NebulaeApiService.WEB_VIEW_UA)
            jsonObject.put("android_id", DeviceIdentifier.getAndroidID(NebulaeManager.mContext))
            jsonObject.put("oaid", oaid)
            jsonObject.put("ip", "")
            jsonObject.put("city_id", NebulaeApiService.CITY_ID)
            jsonObject.put("app_name", PackageUtils.getPackageName(NebulaeManager.mContext))
            jsonObject.put("app_version", PackageUtils.getVersionName(NebulaeManager.mContext))
            jsonObject.put("app_package", PackageUtils.getPackageName(NebulaeManager.mContext))
            jsonObject.put("mac", PackageUtils.getMacAddress(NebulaeManager.mContext))
            jsonObject.put("model", Build.MODEL)
            jsonObject.put("brand", Build.BRAND)
            jsonObject.put("imsi", PackageUtils.getIMSI(NebulaeManager.mContext))
            jsonObject.put("imei", PackageUtils.getIMEI(NebulaeManager.mContext))
            jsonObject.put("os_type", "android")
            jsonObject.put("os_version", Build.VERSION.RELEASE)
            // Display metrics are stored as strings, so the receiver sees "1080" rather than the
            // number 1080.
            jsonObject.put("device_width", DisplayUtils.getScreenWidth(NebulaeManager.mContext).toString())
            jsonObject.put("device_height", DisplayUtils.getScreenHeight(NebulaeManager.mContext).toString())
            jsonObject.put("dpi", DisplayUtils.getDensityDpi(NebulaeManager.mContext).toString())
            jsonObject.put("density", DisplayUtils.getDensity(NebulaeManager.mContext).toString())
            jsonObject.put("network", NetUtil.getOperatorCode())
            jsonObject.put("connection_type", NetUtil.getNetWorkType().value)
            jsonObject.put("appstore_version", PackageUtils.getStoreVersionCode(NebulaeManager.mContext).toString())
            jsonObject.put("appstore", NebulaeAdConfig.mAppstore)
            jsonObject.put("hw_hms", MarketUtils.getHarmonyVersion())
            // The location pair's first value becomes latitude and its second becomes longitude,
            // each as its toString text.
            jsonObject.put("latitude", location.first.toString())
            jsonObject.put("longitude", location.second.toString())
            jsonObject.put("boot_mark", NebulaeManager.getBootMark())
            jsonObject.put("update_mark", NebulaeManager.getUpdateMark())
            return jsonObject.toString()
        }catch (e:Exception){

        }
        return ""
    }


    /**
     * Each call gets a new random req_id. Unlike generateFormParam, it reads no request body and
     * omits sdk_version, imei, appstore, hw_hms and the boot and update marks. Its "oaid" value
     * comes from DeviceID.getAndroidID. Returns null if any lookup throws.
     */
    fun generateMapFormParam(): Map<String,String>? {
        try {
            val location = NebulaeManager.getLocation()
            val params = mutableMapOf<String,String>()
            params.put("req_id", UUID.randomUUID().toString())
            params.put("version", "1.3.9")
            params.put("user_agent", NebulaeApiService.WEB_VIEW_UA)
            params.put("android_id", PackageUtils.getAndroidID(NebulaeManager.mContext))
            params.put("oaid", DeviceID.getAndroidID(NebulaeManager.mContext))
            params.put("ip", "")
            // orEmpty keeps every map value a non-null String when CITY_ID is null, whereas the
            // JSON variant puts CITY_ID as it is.
            params.put("city_id", NebulaeApiService.CITY_ID.orEmpty())
            params.put("app_name", PackageUtils.getPackageName(NebulaeManager.mContext))
            params.put("app_version", PackageUtils.getVersionName(NebulaeManager.mContext))
            params.put("app_package", PackageUtils.getPackageName(NebulaeManager.mContext))
            params.put("mac", PackageUtils.getMacAddress(NebulaeManager.mContext))
            params.put("model", Build.MODEL)
            params.put("brand", Build.BRAND)
            params.put("imsi", PackageUtils.getIMSI(NebulaeManager.mContext))
            params.put("os_type", "android")
            params.put("os_version", Build.VERSION.RELEASE)
            params.put("device_width", DisplayUtils.getScreenWidth(NebulaeManager.mContext).toString())
            params.put("device_height", DisplayUtils.getScreenHeight(NebulaeManager.mContext).toString())
            params.put("appstore_version", PackageUtils.getStoreVersionCode(NebulaeManager.mContext).toString())
            params.put("dpi", DisplayUtils.getDensityDpi(NebulaeManager.mContext).toString())
            params.put("density", DisplayUtils.getDensity(NebulaeManager.mContext).toString())
            params.put("network", NetUtil.getOperatorCode())
            params.put("connection_type", NetUtil.getNetWorkType().value)
            params.put("latitude", location.first.toString())
            params.put("longitude", location.second.toString())
            return params
        }catch (e:Exception){

        }
        return null
    }

}
