/*
 * Rewrites every outgoing ad request into a POST whose form body carries app, device, network and
 * location fields, then signs it. intercept chooses one of two body builders. If the caller
 * already sent a form, its fields are appended after the standard ones; otherwise only the
 * standard set is sent. It adds a date header and computes the signature over the rebuilt request,
 * using the same date string and the key and secret from the service companion. It then passes the
 * result down the chain.
 */
package cn.briletia.gumpert.advertisment.net

import android.os.Build
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.advertisment.SatelLinkManager
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.core.utils.NetUtil
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.umeng.UmengManager
import com.blankj.utilcode.util.LogUtils
import java.util.UUID
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class SatelLinkRequestInterceptor : Interceptor {



    /**
     * Runs on each call made through the client; the incoming URL and existing headers are kept,
     * and only the method, the body and the added headers change.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        var postParams: RequestBody

        // The time is taken once so that the P-Date header and the signed date are the same
        // string; formatting twice could straddle a second boundary and make them differ.
        val timeStamp = System.currentTimeMillis()
        val dateStr = RequestParamHelper.getDate(timeStamp)

        val originBody = request.body
        // Only a FormBody keeps its fields; any other body type, or a missing body from the
        // single-argument call, is dropped and replaced by the standard set alone.
        postParams = if (originBody is FormBody) {
            generateFormParam(originBody)
        } else {
            generateFormParam()
        }

        //给请求添加 P-Date 和 Content-Type,换成post
        val originRequest: Request = request.newBuilder()
            .post(postParams)
            .addHeader("P-Date", dateStr)
            .addHeader("Content-Type", "application/json").build()
        //基本认证
        val operateRequest = originRequest.newBuilder()
            .addHeader("X-Satel-Authorization",
                RequestParamHelper.getAuthorization(originRequest, dateStr, SatelLinkApiService.APP_KEY, SatelLinkApiService.APP_SECRET))
            .build()
        // The signature was computed from originRequest, which already holds the new POST body, so
        // the length that was signed matches the body that is sent.
        return chain.proceed(operateRequest)
    }


    /**
     * Builds the standard field set at call time: a fresh random UUID as req_id on each call, so
     * no two requests share one, plus identifiers, screen metrics, network type and location.
     */
    private fun generateFormParam(): RequestBody {
        val formBody = FormBody.Builder()
        LogUtils.e(PackageUtils.getAddress(BaseApplication.CONTEXT))
        // The pair is read as latitude first and longitude second, so the order returned by
        // getLocation must stay in step with the two location fields at the end.
        val location: Pair<Double, Double> = SatelLinkManager.getLocation()
        // addEncoded takes names and values as already percent-encoded, so a % in a value is not
        // escaped again. Numbers become text by string concatenation; for example, a density of
        // 2.75f is sent as "2.75". The ip field is always sent empty.
        formBody.addEncoded(ConstantParam.PARAM_REQ_ID, UUID.randomUUID().toString())
            .addEncoded(ConstantParam.PARAM_VERSION, ConstantParam.API_VERSION)
            .addEncoded(ConstantParam.PARAM_USER_AGENT, SatelLinkApiService.WEB_VIEW_UA)
            .addEncoded(ConstantParam.PARAM_ANDROID_ID, PackageUtils.getAndroidID(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_OAID, UmengManager.getOAID(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_IP, "")
            .addEncoded(ConstantParam.PARAM_CITY_ID, SatelLinkManager.getCityId())
            .addEncoded(ConstantParam.PARAM_APP_NAME, PackageUtils.getPackageName(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_APP_VERSION, PackageUtils.getVersionName(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_APP_PACKAGE, PackageUtils.getPackageName(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_MAC, PackageUtils.getAddress(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_MODEL, Build.MODEL)
            .addEncoded(ConstantParam.PARAM_BRAND, Build.BRAND)
            .addEncoded(ConstantParam.PARAM_IMSI, PackageUtils.getIMSI(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_IMEI, PackageUtils.getIMEI(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_OS_TYPE, "android")
            .addEncoded(ConstantParam.PARAM_OS_VERSION, android.os.Build.VERSION.RELEASE)
            .addEncoded(ConstantParam.PARAM_DEVICE_WIDTH, "" + DisplayUtils.getScreenWidth(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_DEVICE_HEIGHT, "" + DisplayUtils.getScreenHeight(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_DPI, "" + DisplayUtils.getDensityDpi(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_DENSITY, "" + DisplayUtils.getDensity(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_NETWORK, NetUtil.getOperatorCode())
            .addEncoded(ConstantParam.PARAM_CONNECTION_TYPE, NetUtil.getNetWorkType().value)
            .addEncoded(ConstantParam.PARAM_APPSTORE_VERSION,PackageUtils.getVivoStoreVersionCode(BaseApplication.CONTEXT).toString())
            .addEncoded(ConstantParam.PARAM_LATITUDE, location.first.toString())
            .addEncoded(ConstantParam.PARAM_LONGITUDE, location.second.toString())
            .addEncoded("boot_mark", NebulaeManager.getBootMark())
            .addEncoded("update_mark", NebulaeManager.getUpdateMark())

        return formBody.build()

    }

    /**
     * Adds the same standard fields as the no-argument version, then copies the caller's fields
     * after them. A caller field with a standard name is sent twice rather than replacing the
     * standard one.
     */
    private fun generateFormParam(body: FormBody): RequestBody {
        val formBody = FormBody.Builder()
        val location: Pair<Double, Double> = SatelLinkManager.getLocation()
        formBody.addEncoded(ConstantParam.PARAM_REQ_ID, UUID.randomUUID().toString())
            .addEncoded(ConstantParam.PARAM_VERSION, ConstantParam.API_VERSION)
            .addEncoded(ConstantParam.PARAM_USER_AGENT, SatelLinkApiService.WEB_VIEW_UA)
            .addEncoded(ConstantParam.PARAM_ANDROID_ID, PackageUtils.getAndroidID(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_OAID, UmengManager.getOAID(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_IP, "")
            .addEncoded(ConstantParam.PARAM_CITY_ID, SatelLinkManager.getCityId())
            .addEncoded(ConstantParam.PARAM_APP_NAME, PackageUtils.getPackageName(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_APP_VERSION, PackageUtils.getVersionName(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_APP_PACKAGE, PackageUtils.getPackageName(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_MAC, PackageUtils.getAddress(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_MODEL, Build.MODEL)
            .addEncoded(ConstantParam.PARAM_BRAND, Build.BRAND)
            .addEncoded(ConstantParam.PARAM_IMSI, PackageUtils.getIMSI(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_IMEI, PackageUtils.getIMEI(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_OS_TYPE, "android")
            .addEncoded(ConstantParam.PARAM_OS_VERSION, android.os.Build.VERSION.RELEASE)
            .addEncoded(ConstantParam.PARAM_DEVICE_WIDTH, "" + DisplayUtils.getScreenWidth(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_DEVICE_HEIGHT, "" + DisplayUtils.getScreenHeight(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_DPI, "" + DisplayUtils.getDensityDpi(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_DENSITY, "" + DisplayUtils.getDensity(BaseApplication.CONTEXT))
            .addEncoded(ConstantParam.PARAM_NETWORK, NetUtil.getOperatorCode())
            .addEncoded(ConstantParam.PARAM_CONNECTION_TYPE, NetUtil.getNetWorkType().value)
            .addEncoded(ConstantParam.PARAM_APPSTORE_VERSION,PackageUtils.getVivoStoreVersionCode(BaseApplication.CONTEXT).toString())
            .addEncoded(ConstantParam.PARAM_LATITUDE, location.first.toString())
            .addEncoded(ConstantParam.PARAM_LONGITUDE, location.second.toString())
            .addEncoded("boot_mark", NebulaeManager.getBootMark())
            .addEncoded("update_mark", NebulaeManager.getUpdateMark())

        // Copies the fields by index in the caller's order; an empty form adds nothing.
        for (i in 0 until body.size) {
            formBody.addEncoded(body.name(i), body.value(i))
        }
        return formBody.build()

    }

}
