/*
 * Formats request timestamps as GMT date strings and builds an "appKey:signature" authorization
 * value. The signature is the MD5 of the method, path, date, body length and the MD5 of the app
 * secret, joined with "&". One overload takes these pieces from an OkHttp Request, the other takes
 * them as strings.
 */
package cn.briletia.core.nebulae.net

import cn.briletia.core.utils.ext.logd

import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import okhttp3.Request

object RequestParamHelper {
    /**
     * timeStamp is in milliseconds since the epoch. Locale.US keeps day and month names in English
     * whatever the device locale.
     */
    fun getDate(timeStamp: Long): String {

        val format = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(timeStamp)
    }

    /**
     * 获取认证头
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun getAuthorization(request: Request, date: String, appKey: String, appSecret: String): String{
        val body = request.body

        // With no body, the safe call yields null and toString gives the text "null", which is
        // then signed. A body of unknown length contributes "-1".
        val requestBodyLength = body?.contentLength().toString()
        val method = request.method
        val path = request.url.encodedPath
        val digestSecret = MessageDigestUtils.md5(appSecret)
        val builder = StringBuilder()
        // For example, method POST, path /api, date D, length 12 and secret digest S give
        // "POST&/api&D&12&S", and the MD5 of that text is the signature.
        builder.append(method)
                .append("&")
                .append(path)
                .append("&")
                .append(date)
                .append("&")
                .append(requestBodyLength)
                .append("&")
                .append(digestSecret)

        val signContent = builder.toString()
        val digestSignText = MessageDigestUtils.md5(signContent)
        logd("getAuthorizationResult  $appKey:$digestSignText")
        return "$appKey:$digestSignText"
    }

    /**
     * 获取认证头
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getAuthorization(method: String, url: String, contentLength: String, date: String, appKey: String, appSecret: String): String{

        // Uses the same layout as the Request overload, but url is signed exactly as given rather
        // than taken from an encoded path.
        val digestSecret = MessageDigestUtils.md5(appSecret)
        val builder = StringBuilder()
        builder.append(method)
                .append("&")
                .append(url)
                .append("&")
                .append(date)
                .append("&")
                .append(contentLength)
                .append("&")
                .append(digestSecret)

        val signContent = builder.toString()
        val digestSignText = MessageDigestUtils.md5(signContent)
        return "$appKey:$digestSignText"
    }
}
