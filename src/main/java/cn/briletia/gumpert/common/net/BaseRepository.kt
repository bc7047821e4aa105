/*
 * Runs suspend API calls and turns what they return, or throw, into an APIResult. safeApiCall
 * passes through the call's own result and sends any Exception to handleErrorResponse, which
 * subclasses may override. A non-blank HTTP error body becomes an Error carrying the parsed status
 * and detail; anything else becomes an Error with code -1 and the caller's message.
 * executeResponse and executeResponseIgnoreData treat status 0 as success and run the matching
 * optional callback before building the result.
 */
package cn.briletia.gumpert.common.net

import cn.briletia.gumpert.common.model.APIException
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.utils.JsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

open class BaseRepository() {
    /**
     * 使用协程并统一处理请求结果
     */
    suspend fun <T : Any> safeApiCall(
        call: suspend () -> APIResult<T>,
        errorMessage: String = "网络请求失败"
    ): APIResult<T> {
        try {
            return call()
        } catch (e: Exception) {
            e.printStackTrace()
            // If handleErrorResponse throws, for example on an unparseable error body, this inner
            // catch still yields code -1, so no Exception escapes safeApiCall.
            return try {
                handleErrorResponse(e, errorMessage)
            } catch (e: Exception) {
                APIResult.Error(APIException(-1, errorMessage))
            }
        }
    }

    open fun handleErrorResponse(e: Exception, errorMessage: String): APIResult.Error {
        if (e is HttpException) {
            // A missing response or body becomes "", which skips parsing and falls through to the
            // generic -1 error.
            val errorText = e.response()?.errorBody()?.string() ?: ""
            if (errorText.isNotBlank()) {
                val errorResp = JsonUtils.fromJson(errorText, ErrorResponse::class.java)
                return APIResult.Error(APIException(errorResp.status, errorResp.detail))
            }
        }
        return APIResult.Error(APIException(-1, errorMessage))
    }

    /**
     *  对业务异常处理
     */
    open suspend fun <T : Any> executeResponse(
        response: APIResponse<T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<T> {
        // coroutineScope makes this return only after any children launched inside the callbacks
        // have finished.
        return coroutineScope {
            if (response.status == 0) {
                successBlock?.let { it() }
                APIResult.Success(response.data)
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(response.status, response.detail))
            }
        }
    }


    /**
     *  不处理 data 中的字段
     */
    open suspend fun executeResponseIgnoreData(
        response: APIResponse<Any>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<Any> {
        return coroutineScope {
            if (response.status == 0) {
                successBlock?.let { it() }
                // The response data is discarded, and Success carries a fresh placeholder object.
                APIResult.Success(Any())
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(response.status, response.detail))
            }
        }
    }
}
