/*
 * Builds the JSON body of an ad request from device, app, network and location data and returns it
 * as a string. Each call creates a new req_id. Any exception while collecting or putting a value
 * makes the whole result an empty string instead of a partial body.
 */
package cn.briletia.gumpert.advertisment.util

import android.os.Build

import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.advertisment.SatelLinkManager
import cn.briletia.gumpert.advertisment.net.ConstantParam
import cn.briletia.gumpert.advertisment.net.SatelLinkApiService
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.core.utils.NetUtil
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.umeng.UmengManager

import com.blankj.utilcode.util.LogUtils
import com.github.gzuliyujiang.oaid.DeviceIdentifier

import java.util.UUID

import org.json.JSONObject

object  RequestBodyJsonUtil {
    fun generateFormParam(): String {
        // Logs at error level on every call.
        LogUtils.e("RequestBodyJsonUtil ")
        try {
            val jsonObject = JSONObject()
            val location = SatelLinkManager.getLocation()
            // A non-empty OAID from DeviceIdentifier selects the value from UmengManager;
            // otherwise the pseudo ID is sent.
            val oaid =
                    if (DeviceIdentifier.getOAID(BaseApplication.CONTEXT).isNotEmpty()) UmengManager.getOAID(
                        BaseApplication.CONTEXT) else DeviceIdentifier.getPseudoID()
            // Screen sizes, dpi, density, store version and coordinates are sent as strings. ip is
            // always empty, and app_name and app_package both carry the package name. The location
            // pair maps first to latitude and second to longitude.
            return jsonObject.put("req_id", UUID.randomUUID().toString()).put("version", ConstantParam.API_VERSION)
                .put("user_agent", SatelLinkApiService.WEB_VIEW_UA)
                .put("android_id", DeviceIdentifier.getAndroidID(BaseApplication.CONTEXT)).put("oaid", oaid)
                .put("ip", "").put("city_id", SatelLinkManager.getCityId())
                .put("app_name", PackageUtils.getPackageName(BaseApplication.CONTEXT))
                .put("app_version", PackageUtils.getVersionName(BaseApplication.CONTEXT))
                .put("app_package", PackageUtils.getPackageName(BaseApplication.CONTEXT))
                .put("mac", PackageUtils.getAddress(BaseApplication.CONTEXT)).put("model", Build.MODEL)
                .put("brand", Build.BRAND).put("imsi", PackageUtils.getIMSI(BaseApplication.CONTEXT))
                .put("imei", PackageUtils.getIMEI(BaseApplication.CONTEXT)).put("os_type", "android")
                .put("os_version", Build.VERSION.RELEASE)
                .put("device_width", "${DisplayUtils.getScreenWidth(BaseApplication.CONTEXT)}")
                .put("device_height", "${DisplayUtils.getScreenHeight(BaseApplication.CONTEXT)}")
                .put("dpi", "${DisplayUtils.getDensityDpi(BaseApplication.CONTEXT)}")
                .put("density", "${DisplayUtils.getDensity(BaseApplication.CONTEXT)}")
                .put("network", NetUtil.getOperatorCode()).put("connection_type", NetUtil.getNetWorkType().value)
                .put("appstore_version", PackageUtils.getVivoStoreVersionCode(BaseApplication.CONTEXT).toString())
                .put("latitude", location.first.toString())
                .put("longitude", location.second.toString())
                .put("boot_mark", NebulaeManager.getBootMark()).put("update_mark", NebulaeManager.getUpdateMark()).toString()
        } catch (e: Exception) {
            return ""
        }
    }
}
