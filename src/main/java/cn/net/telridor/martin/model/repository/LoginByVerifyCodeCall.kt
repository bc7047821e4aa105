/*
 * Logs in with phone number and verify code; a success is saved via AccountsManager.onUserLoggedIn
 * before the result is returned.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.net.GumpertRetrofitClient

internal class LoginByVerifyCodeCall(
        private val phoneNum: String,
        private val verifyCode: String
) : suspend () -> APIResult<LoginResponse> {
    override suspend fun invoke(): APIResult<LoginResponse> {
        val apiResult = AccountRepository.executeResponse(
                GumpertRetrofitClient.accountService.loginByVerifyCode(
                        phoneNum, verifyCode
                )
        )
        // Failures are returned unchanged and leave any existing session in place.
        if (apiResult is APIResult.Success) {
            AccountsManager.onUserLoggedIn(apiResult.data)
        }

        return apiResult
    }
}
