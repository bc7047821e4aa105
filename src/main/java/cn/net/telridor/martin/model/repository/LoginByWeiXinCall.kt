/*
 * Logs in with a WeChat code together with city, phone and verify code. A success saves the
 * session through AccountsManager before the result is returned.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.net.GumpertRetrofitClient

import com.blankj.utilcode.util.LogUtils

internal class LoginByWeiXinCall(
        private val cityId: Int,
        private val wxCode: String,
        private val phoneNum: String,
        private val verifyCode: String
) : suspend () -> APIResult<LoginResponse> {
    override suspend fun invoke(): APIResult<LoginResponse> {
        val apiResult = AccountRepository.executeResponse(
                GumpertRetrofitClient.accountService.loginByWeiXin(
                        cityId, wxCode, phoneNum, verifyCode
                )
        )
        // Only successful results are logged here, just before the login is saved.
        if (apiResult is APIResult.Success) {
            LogUtils.e(apiResult)
            AccountsManager.onUserLoggedIn(apiResult.data)
        }
        return apiResult
    }
}
