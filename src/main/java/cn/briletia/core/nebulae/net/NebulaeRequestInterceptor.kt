/*
 * Rewrites every outgoing request on the ad client. The original body is turned into a JSON
 * string, gzip-compressed and sent as an octet-stream. A date header and an authorization header
 * are added, the latter computed from the method, path, uncompressed length, date, app key and
 * secret. A private helper also builds a form body that merges the caller's fields with app,
 * device, network and location details.
 */
package cn.briletia.core.nebulae.net

import android.os.Build

import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.APP_KEY
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.APP_SECRET
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.CITY_ID
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.WEB_VIEW_UA
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.core.utils.MarketUtils
import cn.briletia.core.utils.NetUtil
import cn.briletia.core.utils.PackageUtils

import com.github.gzuliyujiang.oaid.DeviceIdentifier

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class NebulaeRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The time is read once so the P-Date header and the signature are derived from the same
        // date string.
        val timestamp = System.currentTimeMillis()
        val date = RequestParamHelper.getDate(timestamp)
        // This JSON string is the single source for both the compressed payload and the signed
        // length.
        val formParam = RequestBodyJsonUtil.generateFormParam(request.body)
        // Built only to measure the UTF-8 byte count passed to the signature, e.g. "120" for 120
        // bytes of JSON; it is never sent.
        val jsonBody =
            formParam.toRequestBody("application/json; charset=utf-8".toMediaType())
        val gzipRequestBody =
            NetUtil
                .gzipCompress(
                    formParam.toByteArray()
                )
                .toRequestBody()

        // The body is sent gzipped, but the signature uses the length of the uncompressed JSON
        val gzipRequest = request.newBuilder().post(gzipRequestBody)
            .addHeader("P-Date", date)
            .addHeader("Content-Type", "application/octet-stream")
            .addHeader("Content-Encoding", "gzip")
            .addHeader(
                "X-Sdk-Authorization",
                RequestParamHelper.getAuthorization(
                    request.method,
                    request.url.encodedPath,
                    jsonBody.contentLength().toString(),
                    date,
                    APP_KEY,
                    APP_SECRET
                )
            )
            .build()
        // Only the rebuilt request continues down the chain, so later interceptors and the server
        // see the gzip body and the added headers.
        return chain.proceed(gzipRequest)
    }

    /**
     * Copies each name/value pair of a FormBody in order. Any other body type contributes no
     * fields, and the fixed app and device fields are then appended after the copied ones.
     */
    private fun generateFormParam(body: RequestBody): RequestBody {
        val builder = FormBody.Builder()
        if (body is FormBody) {
            val bodySize = body.size
            if (bodySize > 0) {
                for (i in 0 until bodySize) {
                    builder.add(
                        body.name(i), body.value(i)
                    )
                }
            }

        }
        // The location is read once; its first element becomes latitude and its second becomes
        // longitude in the fields below.
        val location = NebulaeManager.getLocation()
        var oaidId = DeviceIdentifier.getOAID(NebulaeManager.mContext)
        // An empty OAID is replaced with the pseudo ID, so the oaid field carries that value
        // instead of an empty string.
        if ((oaidId.isEmpty())) {
            oaidId = PackageUtils.getPseudoID()
        }
        // addEncoded treats names and values as already percent-encoded, so existing % sequences
        // are kept rather than escaped a second time.
        builder.addEncoded("version", "1.3.9")
            .addEncoded("sdk_version", "1.0.3")
            .addEncoded("user_agent", WEB_VIEW_UA)
            .addEncoded("android_id", DeviceIdentifier.getAndroidID(NebulaeManager.mContext))
            .addEncoded("oaid", oaidId)
            .addEncoded("ip", "")
            .addEncoded("city_id", CITY_ID)
            .addEncoded("app_name", PackageUtils.getPackageName(NebulaeManager.mContext))
            .addEncoded("app_version", PackageUtils.getVersionName(NebulaeManager.mContext))
            .addEncoded("app_package", PackageUtils.getPackageName(NebulaeManager.mContext))
            .addEncoded("mac", PackageUtils.getMacAddress(NebulaeManager.mContext))
            .addEncoded("model", Build.MODEL)
            .addEncoded("brand", Build.BRAND)
            .addEncoded("imsi", PackageUtils.getIMSI(NebulaeManager.mContext))
            .addEncoded("imei", PackageUtils.getIMEI(NebulaeManager.mContext))
            .addEncoded("os_type", "android")
            .addEncoded("os_version", Build.VERSION.RELEASE)
            .addEncoded(
                "device_width", DisplayUtils.getScreenWidth(NebulaeManager.mContext).toString()
            )
            .addEncoded(
                "device_height", DisplayUtils.getScreenHeight(NebulaeManager.mContext).toString()
            )
            .addEncoded("dpi", DisplayUtils.getDensityDpi(NebulaeManager.mContext).toString())
            .addEncoded("density", DisplayUtils.getDensity(NebulaeManager.mContext).toString())
            .addEncoded(
                "network", NetUtil.getOperatorCode()
            )
            .addEncoded("connection_type", NetUtil.getNetWorkType().value)
            .addEncoded(
                "appstore_version", PackageUtils.getStoreVersionCode(NebulaeManager.mContext).toString()
            )
            .addEncoded("appstore", NebulaeAdConfig.mAppstore)
            .addEncoded("hw_hms", MarketUtils.getHarmonyVersion())
            .addEncoded("latitude", "${location.first}")
            .addEncoded("longitude", "${location.second}")
            .addEncoded("boot_mark", NebulaeManager.getBootMark())
            .addEncoded("update_mark", NebulaeManager.getUpdateMark())
        // Appended keys follow the caller's fields without replacing them, so a caller-supplied
        // name such as version would appear twice in the form.
        return builder.build()
    }
}
