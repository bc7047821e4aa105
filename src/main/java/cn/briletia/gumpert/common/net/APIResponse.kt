/*
 * Turns a server reply of status, detail and data into an APIResult, or runs callbacks chosen by
 * the outcome. Status 0 means success, and any other status is an error described by detail.
 * doSuccess and doError each return the same response, so they can be chained, as in
 * resp.doSuccess { }.doError { }.
 */
package cn.briletia.gumpert.common.net

import cn.briletia.gumpert.common.model.APIException
import cn.briletia.gumpert.common.model.APIResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * 接口返回的统一结构：status 为 0 表示成功，detail 为错误信息
 */
class APIResponse<T>(val status: Int, val detail: String, val data: T)

/**
 * Runs the matching optional block first, then returns Success(data) when status is 0; for
 * example, status 3 gives Error(APIException(3, detail)).
 */
suspend fun <T : Any> APIResponse<T>.executeResponse(
    successBlock: (suspend CoroutineScope.() -> Unit)? = null,
    errorBlock: (suspend CoroutineScope.() -> Unit)? = null
): APIResult<T> {
    /**
     * coroutineScope lets the blocks launch child coroutines and waits for them all before
     * returning the result.
     */
    return coroutineScope {
        if (this@executeResponse.status == 0) {
            successBlock?.invoke(this)
            APIResult.Success(this@executeResponse.data)
        } else {
            errorBlock?.invoke(this)
            APIResult.Error(
                APIException(
                    this@executeResponse.status, this@executeResponse.detail
                )
            )
        }
    }
}

suspend fun <T : Any> APIResponse<T>.doSuccess(
    successBlock: (suspend CoroutineScope.(data: T) -> Unit)? = null
): APIResponse<T> {
    return coroutineScope {
        if (this@doSuccess.status == 0) {
            successBlock?.invoke(this, this@doSuccess.data)
        }
        this@doSuccess
    }
}

suspend fun <T : Any> APIResponse<T>.doError(
    errorBlock: (suspend CoroutineScope.(msg: String) -> Unit)? = null
): APIResponse<T> {
    return coroutineScope {
        if (this@doError.status != 0) {
            errorBlock?.invoke(this, this@doError.detail)
        }
        this@doError
    }
}
