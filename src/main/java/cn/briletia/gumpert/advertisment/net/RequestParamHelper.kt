/*
 * Builds the two values the interceptor puts in headers: a GMT date string, and a signature over
 * the method, path, date, body length and the hashed secret.
 */
package cn.briletia.gumpert.advertisment.net

import cn.briletia.gumpert.common.utils.Dog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.Request

/**
 * @Description: Post请求私有参数辅助类
 */
object RequestParamHelper {

    /**
     * 格式:Wed, 4 Jul 2001 12:08:56 GMT TZ 必须为大写 代表 GMT
     * @param timeStamp
     * @return
     */
    fun getDate(timeStamp: Long): String {
        // Locale.US keeps day and month names in English whatever the device language is, and the
        // GMT zone makes the clock fields match the literal suffix; for example, 0L formats as
        // Thu, 1 Jan 1970 00:00:00 GMT.
        val format = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(timeStamp)
    }


    /**
     * Signs the text METHOD&path&date&length&md5(secret) with MD5 again and returns appKey:hex.
     * The request passed in must already carry its final body, because the body length is part of
     * the signed text.
     */
    fun getAuthorization(request: Request, date: String,appKey : String,appSecret:String): String {
        val requestLength = request.body?.contentLength().toString()
        val method = request.method
        val path = request.url.encodedPath
        val hash = MessageDigestUtils.md5(appSecret)
        val stringBuilder = StringBuilder()
        stringBuilder.append(method)
        stringBuilder.append("&")
        stringBuilder.append(path)
        stringBuilder.append("&")
        stringBuilder.append(date)
        stringBuilder.append("&")
        stringBuilder.append(requestLength)
        stringBuilder.append("&")
        stringBuilder.append(hash)
        val sign = stringBuilder.toString()
        val signResult = MessageDigestUtils.md5(sign)
        Dog.d("getAuthorizationResult", "$appKey:$signResult")
        return "$appKey:$signResult"
    }



}
