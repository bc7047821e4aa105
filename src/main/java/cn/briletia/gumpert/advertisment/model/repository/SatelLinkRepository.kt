/*
 * Fetches an ad group for a placement from the SatelLink Retrofit service and wraps the outcome in
 * an APIResult. Each public getSatelLinkAd hands a request lambda to safeApiCall, which turns any
 * thrown exception into an Error. The request sends MEDIA_ID and position joined by a slash, then
 * passes the response to executeResponse, which maps its ret code to Success or Error.
 */
package cn.briletia.gumpert.advertisment.model.repository

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkApiResponse
import cn.briletia.gumpert.advertisment.net.SatelLinkApiService
import cn.briletia.gumpert.advertisment.net.SatelLinkRetrofitClient
import cn.briletia.gumpert.common.model.APIException
import cn.briletia.gumpert.common.model.APIResult

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

import okhttp3.FormBody

object SatelLinkRepository {


    suspend fun getSatelLinkAd(position: String): APIResult<SatelLinkAdGroup> {
        LogUtils.e("-----")


        return safeApiCall(
            call = {
                requestSatelLinkAd(position)
            }
            , errorMessage = "获取数据失败"
        )
    }


    suspend fun getSatelLinkAd(position: String, page: String): APIResult<SatelLinkAdGroup> {
        return safeApiCall(
            call = {
                requestSatelLinkAd(position, page)
            }
            , errorMessage = "获取数据失败"
        )
    }


    private suspend fun requestSatelLinkAd(position: String): APIResult<SatelLinkAdGroup> {
        // With position "banner", the path argument is MEDIA_ID followed by "/banner".
        val response = SatelLinkRetrofitClient.service.getSatelLinkAd(SatelLinkApiService.MEDIA_ID + "/" + position)
        return executeResponse(response)
    }

    private suspend fun requestSatelLinkAd(position: String, page: String): APIResult<SatelLinkAdGroup> {
        // addEncoded puts page into the form body as given, without percent-encoding it.
        val response = SatelLinkRetrofitClient.service.getSatelLinkAd(SatelLinkApiService.MEDIA_ID + "/" + position,
            FormBody.Builder()
                .addEncoded("page", page)
                .build()
        )
        return executeResponse(response)

    }

    private suspend fun safeApiCall(
        call: suspend () -> APIResult<SatelLinkAdGroup>,
        errorMessage: String
    ): APIResult<SatelLinkAdGroup> {

        // Any Exception from the call is printed and replaced by Error with code -1 and the
        // caller's message.
        return try {
            call()
        } catch (e: Exception) {
            e.printStackTrace()
            APIResult.Error(APIException(-1, errorMessage))
        }
    }

    private suspend fun executeResponse(
        response: SatelLinkApiResponse,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<SatelLinkAdGroup> {
        return coroutineScope {
            // Only ret == -1 counts as failure; any other value, such as 0, yields Success
            // carrying bids.
            if (response.ret != -1) {
                successBlock?.let { it() }
                APIResult.Success(response.bids)
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(response.ret, response.message))
            }
        }
    }

}
