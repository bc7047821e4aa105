/*
 * Declares the Retrofit endpoints for ad configuration, app ID lookup, ad fetching and info
 * upload. Each is a suspend POST whose target URL is passed per call through @Url, and whose form
 * body is built by the caller.
 */
package cn.briletia.core.nebulae.net

import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.model.bean.NebulaeApiResponse
import cn.briletia.core.nebulae.model.bean.NebulaeAppIdBean

import okhttp3.FormBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface NebulaeApiService {
    companion object {
        /**
         * Process-wide mutable settings that start empty. The request interceptor reads APP_KEY
         * and APP_SECRET when signing each request, so they must be assigned before the first
         * call.
         */
        var WEB_VIEW_UA=""
        var APP_KEY=""
        var APP_SECRET=""
        var REQ_ID = ""
        var MEDIA_ID = ""
        var CITY_ID = ""
        var WX_ID = ""
        var APP_NAME = ""
    }

    @POST
    suspend fun getNebulaeAdConfig(
        @Url positionId: String,
        @Body adUpInfo: FormBody
    ): APIResponse<ConfigsGroup>

    @POST
    suspend fun getNebulaeAdAppId(@Url mediaId: String, @Body adUpInfo: FormBody): NebulaeAppIdBean
    @POST
    suspend fun getNebulaeAd(@Url positionId: String, @Body adUpInfo: FormBody): NebulaeApiResponse


    /**
     * Returns Unit, so the response body is discarded and the caller only sees completion or an
     * exception.
     */
    @POST
    suspend fun upInfo(@Url positionId: String, @Body adUpInfo: FormBody)
}
