/*
 * Logs in with a ShanYan token and, on success, saves the session through AccountsManager before
 * returning the result unchanged.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.beans.ShanYanToken
import cn.net.telridor.martin.net.GumpertRetrofitClient

import com.blankj.utilcode.util.LogUtils

/**
 * 闪验登录
 */
internal class LoginByShanYanCall(
        private val shanYanToken: ShanYanToken
) : suspend () -> APIResult<LoginResponse> {
    override suspend fun invoke(): APIResult<LoginResponse> {
        // apply puts the token's fields in scope; the return inside exits invoke itself.
        shanYanToken.apply {
            val apiResult = AccountRepository.executeResponse(
                GumpertRetrofitClient.accountService.loginByShanYan(
                    token
                )
            )
            // Logs every result, success or failure, at error level.
            LogUtils.e(apiResult)
            if (apiResult is APIResult.Success) {
                // The session is saved before the caller sees the result, so isLoggedIn is already
                // true when it does.
                AccountsManager.onUserLoggedIn(apiResult.data)
            }
            return apiResult
        }
    }
}
