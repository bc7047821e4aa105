/*
 * Declares the Retrofit calls for fetching an ad, with the full target given per call, and holds
 * the credentials and user agent that the interceptor reads.
 */
package cn.briletia.gumpert.advertisment.net

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkApiResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 *  Retrofit接口
 */
interface SatelLinkApiService {

    @POST
    suspend fun getSatelLinkAd(@Url positionId:String): SatelLinkApiResponse

    @POST
    suspend fun getSatelLinkAd(@Url positionId:String,@Body page:RequestBody): SatelLinkApiResponse

    /**
     * These are mutable and start as placeholders, so they must be set before the first request is
     * signed.
     */
    companion object {
        /**媒体ID*/
        var MEDIA_ID = "YOUR_MEDIA_ID"

        /**物料认证key*/
        var APP_KEY = ""

        /**物料认证secret*/
        var APP_SECRET = ""

        /**UA*/
        var WEB_VIEW_UA = ""
    }
}
