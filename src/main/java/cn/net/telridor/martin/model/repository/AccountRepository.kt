/*
 * Exposes account operations as suspend functions. Each one returns an APIResult produced by
 * GumpertRepository's safeApiCall. Requests take one of two routes: a lambda that passes an
 * accountService Retrofit call through executeResponse, or a call object such as WalletInfoCall
 * handed straight to safeApiCall. The object declares no fields of its own, so these functions
 * keep no state here between calls.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.beans.MessageGroup
import cn.net.telridor.martin.model.beans.ReceiptInfo
import cn.net.telridor.martin.model.beans.ShanYanToken
import cn.net.telridor.martin.model.beans.UserInfoResponse
import cn.net.telridor.martin.model.beans.WalletInfo
import cn.net.telridor.martin.model.beans.WithdrawalAccountEditResponse
import cn.net.telridor.martin.model.beans.WithdrawalInfo
import cn.net.telridor.martin.net.GumpertRepository
import cn.net.telridor.martin.net.GumpertRetrofitClient

/**
 * As a Kotlin object, this is one shared instance, so callers invoke its functions directly
 * without constructing a repository.
 */
object AccountRepository : GumpertRepository() {
    suspend fun getUserInfo(): APIResult<UserInfoResponse> {
        return safeApiCall {
            executeResponse(GumpertRetrofitClient.accountService.getUserInfo())
        }
    }

    /**
     * 登录接口
     */
    suspend fun requestLogin(city_id: Int, phoneNum: String, verifyCode: String): APIResult<LoginResponse> {
        return safeApiCall(LoginByVerifyCodeCall(phoneNum, verifyCode))
    }

    /**
     * Kotlin picks this overload by argument type: passing a ShanYanToken selects this login path
     * instead of the verify-code ones.
     */
    suspend fun requestLogin(shanYanToken: ShanYanToken): APIResult<LoginResponse> {
        return safeApiCall(LoginByShanYanCall(shanYanToken))
    }

    /**
     * This overload is told apart from the three-argument one by the extra wxCode. It sends
     * wxCode, city_id and the phone credentials together to LoginByWeiXinCall.
     */
    suspend fun requestLogin(city_id: Int, wxCode:String,phoneNum: String, verifyCode: String): APIResult<LoginResponse> {
        return safeApiCall(LoginByWeiXinCall(city_id, wxCode, phoneNum, verifyCode))
    }

    /**
     * No return type is declared, so it is inferred from safeApiCall wrapping
     * executeResponseIgnoreData, which is used where the response body is not read.
     */
    suspend fun getSmsCaptcha(mobile: String, type: Int, captcha_id: String, captcha_code: String) =
        safeApiCall {
            executeResponseIgnoreData(GumpertRetrofitClient.accountService.getSmsCaptcha(mobile, type, captcha_id, captcha_code))
        }

    /**
     * The page number is passed through unchanged; no paging bounds are checked here.
     */
    suspend fun requestMessageList(page:Int): APIResult<MessageGroup> {
        return safeApiCall(MessageListCall(page))
    }

    suspend fun getWalletInfo(): APIResult<WalletInfo> {
        return safeApiCall(WalletInfoCall())
    }

    suspend fun getWithdrawalRecords(page: Int): APIResult<WithdrawalInfo> {
        return safeApiCall(WithdrawalRecordsCall(page))
    }

    suspend fun getReceiptRecords(page: Int):APIResult<ReceiptInfo> {
        return safeApiCall {
            executeResponse(GumpertRetrofitClient.accountService.getReceiptInfo(page))
        }
    }

    suspend fun bindWithdrawalAccount(name: String, accountNumber: String): APIResult<WithdrawalAccountEditResponse> {
        return safeApiCall {
            executeResponse(GumpertRetrofitClient.accountService.bindWithdrawalAccount(name, accountNumber))
        }
    }

    suspend fun updateWithdrawalAccount(name: String, accountNumber: String): APIResult<WithdrawalAccountEditResponse>{
        return safeApiCall(UpdateWithdrawalAccountCall(name, accountNumber))
    }

    /**
     * APIResult<*> leaves the payload type open, so callers get no typed body from it. The amount
     * goes to WithdrawalRequestCall unchanged as a Float.
     */
    suspend fun requestWithdrawal(amount: Float, accountId: Int): APIResult<*> {
        return safeApiCall(WithdrawalRequestCall(amount,accountId))
    }

    suspend fun requestUnregister(): APIResult<*> {
        return safeApiCall(UnregisterCall())
    }

    /**
     * Returns the same MessageGroup type as requestMessageList but takes no page argument.
     */
    suspend fun getMessageNum(): APIResult<MessageGroup> {
        return safeApiCall {
            executeResponse(GumpertRetrofitClient.accountService.getMessageNum())
        }

    }

}
