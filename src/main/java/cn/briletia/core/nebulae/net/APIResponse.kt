/*
 * Holds the config response envelope and adds suspend helpers that branch on ret. executeResponse
 * turns the envelope into an APIResult after running an optional block. doSuccess and doError run
 * a block only on their own branch and return the same response, so the two calls can be chained.
 * Each block runs inside coroutineScope, so the caller waits until the block finishes.
 */
package cn.briletia.core.nebulae.net

import cn.briletia.core.base.net.APIException
import cn.briletia.core.base.net.APIResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Envelope of the config response: ret 0 is success, -1 failure.
 */
class APIResponse<T>(val ret: Int, val detail: String, val configs: T)

/**
 * desc : 响应体统一处理类
 */
suspend fun <T : Any> APIResponse<T>.executeResponse(
    successBlock: (suspend CoroutineScope.() -> Unit)? = null,
    errorBlock: (suspend CoroutineScope.() -> Unit)? = null
): APIResult<T> = coroutineScope {
    when {
        // Only a ret of exactly 0 is treated as success; any other value, not just -1, takes the
        // error branch with detail as the message.
        ret == 0 -> {
            successBlock?.let { it() }

            APIResult.Success(configs)
        }
        else -> {
            errorBlock?.let { it() }
            APIResult.Error(APIException(ret, detail))
        }
    }
}

suspend fun <T : Any> APIResponse<T>.doSuccess(successBlock: (suspend CoroutineScope.(T) -> Unit)? = null): APIResponse<T> {
    coroutineScope {
        if (ret == 0) {
            successBlock?.let { it(configs) }
        }
    }
    return this
}

/**
 * The block is given only detail, not ret.
 */
suspend fun <T : Any> APIResponse<T>.doError(errorBlock: (suspend CoroutineScope.(String?) -> Unit)? = null): APIResponse<T> {
    coroutineScope {
        if (ret != 0) {
            errorBlock?.let { it(detail) }
        }
    }
    return this
}
