/*
 * Base OkHttp interceptor that runs the call through an overridable hook and buffers the whole
 * response body. It unzips the body when the response declares gzip, decodes it with the body's
 * charset (UTF-8 by default) and hands the text to a subclass overload that picks the returned
 * response. Responses with no body or a zero content length skip the subclass.
 */
package cn.briletia.core.nebulae.net

import java.io.IOException
import java.nio.charset.StandardCharsets

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response

import okio.GzipSource

abstract class ResponseBodyInterceptor : Interceptor  {

    @Throws(IOException::class)
    open fun beforeRequest(chain: Interceptor.Chain): Response = chain.run {
        proceed(request())
    }

    @Suppress("NewApi")
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        val response = beforeRequest(chain)

        val responseBody = response.body
        if (responseBody != null) {
            val contentLength = responseBody.contentLength()
            val source = responseBody.source()
            // Only clones of this buffer are read, so the response body stays readable downstream.
            // The gzip branch decompresses a clone, which leaves the compressed bytes in the
            // response itself.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            var buffer: okio.Buffer = source.buffer

            if ("gzip".equals(response.headers["Content-Encoding"], ignoreCase = true)) {
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = okio.Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            val contentType = responseBody.contentType()
                    ?: "application/x-www-form-urlencoded".toMediaTypeOrNull()

            val charset = contentType!!.charset(StandardCharsets.UTF_8)
                    ?: StandardCharsets.UTF_8

            // An unknown length (-1) still reaches the subclass; only an explicit zero skips it.
            if (contentLength != 0L) {
                val body = buffer.clone().readString(charset)

                return intercept(response, url, body, contentType)
            }
        }
        return response
    }

    /**
     * Receives the decoded body text and returns the response to pass on, either the original one
     * or a rebuilt one.
     */
    abstract fun intercept(response: Response, url: String, body: String, type: MediaType): Response

}
