/*
 * Base for the app's repositories. Every executed response is checked for the token-expired status
 * before BaseRepository turns it into an APIResult. An expired token therefore logs the user out
 * before the caller receives the result.
 */
package cn.net.telridor.martin.net

import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.net.APIResponse
import cn.briletia.gumpert.common.net.BaseRepository
import cn.net.telridor.martin.consts.ECode
import cn.net.telridor.martin.manager.AccountsManager
import kotlinx.coroutines.CoroutineScope

/**
 * App 接口的 Repository：请求放在最后一个参数，可以写成 safeApiCall { ... }；token 过期时退出登录
 */
open class GumpertRepository : BaseRepository() {

    suspend fun <T : Any> safeApiCall(
        errorMessage: String = "网络请求失败",
        call: suspend () -> APIResult<T>
    ): APIResult<T> {
        // Forwards to the base version with the arguments swapped back into its order.
        return super.safeApiCall(call, errorMessage)
    }

    override suspend fun <T : Any> executeResponse(
        response: APIResponse<T>,
        successBlock: (suspend CoroutineScope.() -> Unit)?,
        errorBlock: (suspend CoroutineScope.() -> Unit)?
    ): APIResult<T> {
        checkTokenExpired(response.status)
        return super.executeResponse(response, successBlock, errorBlock)
    }

    override suspend fun executeResponseIgnoreData(
        response: APIResponse<Any>,
        successBlock: (suspend CoroutineScope.() -> Unit)?,
        errorBlock: (suspend CoroutineScope.() -> Unit)?
    ): APIResult<Any> {
        checkTokenExpired(response.status)
        return super.executeResponseIgnoreData(response, successBlock, errorBlock)
    }

    private fun checkTokenExpired(status: Int) {
        // The isLoggedIn check means a second expired response after logout posts no second
        // UserLogoutEvent.
        if (status == ECode.ECODE_TOKEN_EXPIRED && AccountsManager.isLoggedIn()) {
            AccountsManager.onUserLoggedOut()
        }
    }
}
