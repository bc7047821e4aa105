/*
 * Wraps network calls and their decoded responses into APIResult values for subclasses to use.
 * safeApiCall runs a request and turns any thrown exception into an Error through
 * handleErrorResponse. The executeResponse family checks a response's ret code, runs the matching
 * optional callback inside a coroutine scope, then returns Success or Error. launch keeps one job
 * per key in mJobMap and cancels the earlier job when a new one starts under the same key.
 */
package cn.briletia.core.nebulae.net

import androidx.collection.ArrayMap

import cn.briletia.core.base.net.APIException
import cn.briletia.core.base.net.APIResult
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeApiResponse
import cn.briletia.core.nebulae.model.bean.NebulaeAppIdBean
import cn.briletia.gumpert.common.net.ErrorResponse
import cn.briletia.gumpert.common.coroutines.AppScope

import com.google.gson.Gson

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import retrofit2.HttpException

open class BaseRepository {

    /**
     * Maps each request key to the job that launch last started for it.
     */
    internal val mJobMap = ArrayMap<String, Job>()

    /**
     * 执行网络接口
     * @param call 请求体
     * @param errorMessage 请求异常信息
     */
    suspend fun <T> safeApiCall(
        errorMessage: String = "网络请求失败",
        call: suspend () -> APIResult<T> //具体网络请求方法
    ): APIResult<T> = try {
        // Any exception thrown by the request is caught below instead of reaching the caller.
        call()
    } catch (e: Exception) {
        e.printStackTrace()
        // handleErrorResponse can itself throw, for example when reading the error body fails or
        // Gson cannot parse it, so that failure also becomes an Error with code -1 and the given
        // message.
        try {
            handleErrorResponse(e, errorMessage)
        } catch (e: Exception) {
            // 处理Gson解析错误
            APIResult.Error(APIException(-1, errorMessage))
        }
    }

    /**
     * 处理错误信息
     * @param exception HttpException 异常信息
     * @param errorMessage 接口请求异常
     * */
    @Throws(IOException::class)
    open fun handleErrorResponse(exception: Exception, errorMessage: String): APIResult.Error {
        if (exception is HttpException) {
            // A missing response or error body becomes an empty string, so it falls through to the
            // generic -1 error below.
            val errorBody = exception.response()?.errorBody()?.string() ?: ""
            if (errorBody.isNotBlank()) {
                //此处可根据自己的项目的异常信息进行解析
                val errorResponse = Gson().fromJson(errorBody, ErrorResponse::class.java)
                // Status and detail from the parsed body become the error code and message, so a
                // body parsed to status 401 yields APIException(401, detail).
                return APIResult.Error(APIException(errorResponse.status, errorResponse.detail))
            }
        }
        // Non-HTTP exceptions, such as an IOException, and HTTP errors with a blank body end here.
        return APIResult.Error(APIException(-1, errorMessage))
    }

    open suspend fun <T : Any> executeResponse(
        response: APIResponse<T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<T> {
        return coroutineScope {
            // Only ret 0 counts as success here, while the ad and app id variants below treat
            // every ret except -1 as success.
            if (response.ret == 0) {
                successBlock?.let { it() }
                APIResult.Success(response.configs)
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(response.ret, response.detail))
            }
        }
    }

    open suspend fun executeResponseAd(
            response: NebulaeApiResponse,
            successBlock: (suspend CoroutineScope.() -> Unit)? = null,
            errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<ArrayList<NebulaeAd>> {
        return coroutineScope {
            if (response.ret != -1) {
                successBlock?.let { it() }
                // Success carries only the bids list, not the whole response.
                APIResult.Success(response.bids)
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(response.ret, response.message))
            }
        }
    }

    open suspend fun executeResponseAppid(
        response: NebulaeAppIdBean,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<NebulaeAppIdBean> {
        return coroutineScope {
            if (response.ret != -1) {
                successBlock?.let { it() }
                // The whole bean is the payload, so callers read its fields directly.
                APIResult.Success(response)
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(response.ret, response.message))
            }
        }
    }

    /**
     * 忽略返回数据，执行成功回调后直接返回成功结果
     * */
    open suspend fun executeResponseIgnoreData(
        response: Any,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<Any> {
        return coroutineScope {
            // No ret code is checked: the success callback always runs and a new Any() is the
            // payload.
            successBlock?.let { it() }
            APIResult.Success(Any())
        }
    }

    /**
     * set job and cancel the last request with the same key
     */
    fun launch(key: String, block: suspend () -> Unit) {
        // Calling launch("feed", ...) twice cancels the first job before the second is stored, so
        // only the latest request for a key is kept.
        if (mJobMap[key] != null) {
            mJobMap[key]?.cancel()
        }

        // The new job is started in AppScope and replaces the map entry for the key.
        mJobMap[key] = AppScope.launch(block = KeyedJobBlock(block, this, key))
    }
}
