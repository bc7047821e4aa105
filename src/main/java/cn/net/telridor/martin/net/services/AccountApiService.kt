/*
 * Declares Retrofit suspend endpoints for account work: SMS codes, three login routes, account
 * deletion, profile, wallet, withdrawal accounts and requests, messages, and a paged list from
 * api/auto/rclist. Every call returns its payload wrapped in APIResponse. Every argument, even on
 * POST and PUT, is sent as a URL query parameter rather than as a request body. The paths are
 * relative, so they resolve against the base URL of whatever Retrofit instance builds this
 * interface.
 */
package cn.net.telridor.martin.net.services

import cn.briletia.gumpert.common.net.APIResponse
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.beans.MessageGroup
import cn.net.telridor.martin.model.beans.ReceiptInfo
import cn.net.telridor.martin.model.beans.UserInfoResponse
import cn.net.telridor.martin.model.beans.WalletInfo
import cn.net.telridor.martin.model.beans.WithdrawalAccountEditResponse
import cn.net.telridor.martin.model.beans.WithdrawalInfo
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Two paths are shared by pairs of calls that only the HTTP method tells apart: rc_account takes
 * POST to add a withdrawal account and PUT to change it, both with the same two fields, and
 * withdrawals takes GET to read a page and POST to request a payout.
 */
interface AccountApiService {


    /**
     * 短信
     */
    @GET("api/auto/sms")
    suspend fun getSmsCaptcha(
        @Query("mobile") mobile: String,
        @Query("type") type: Int,
        @Query("captcha_id") captcha_id: String,
        @Query("captcha_code") captcha_code: String
    ): APIResponse<Any>

    /**
     * 手机号登录
     */
    @POST("api/auto/login")
    suspend fun loginByVerifyCode(
        @Query("mobile") mobile: String,
        @Query("sms_code") sms_code: String
    ): APIResponse<LoginResponse>

    /**
     * 闪验登录
     */
    @POST("api/auto/mobile_validate/login")
    suspend fun loginByShanYan(
        @Query("code") token: String
    ): APIResponse<LoginResponse>

    /**
     * 微信登录
     */
    @POST("api/auto/wechat/login")
    suspend fun loginByWeiXin(
        @Query("city_id") city_id: Int,
        @Query("code") code: String,
        @Query("mobile") mobile: String,
        @Query("sms_code") sms_code: String
    ): APIResponse<LoginResponse>


    /**
     * 注销用户
     */
    @GET("api/auto/delete_user")
    suspend fun unregister(): APIResponse<Any>

    /**
     * 个人信息
     */
    @GET("api/auto/user_info")
    suspend fun getUserInfo(): APIResponse<UserInfoResponse>

    /**
     * 钱包
     */
    @GET("api/auto/wallet")
    suspend fun getWalletInfo(): APIResponse<WalletInfo>

    /**
     * 添加提现账号
     */
    @POST("api/auto/rc_account")
    suspend fun bindWithdrawalAccount(
        @Query("real_name") real_name: String,
        @Query("account_number") account_number: String
    ): APIResponse<WithdrawalAccountEditResponse>

    /**
     * 修改提现账号
     */
    @PUT("api/auto/rc_account")
    suspend fun updateWithdrawalAccount(
        @Query("real_name") real_name: String,
        @Query("account_number") account_number: String
    ): APIResponse<WithdrawalAccountEditResponse>

    /**
     * 提现收入
     */
    @GET("api/auto/withdrawals")
    suspend fun getWithdrawalInfo(
        @Query("page") page: Int
    ): APIResponse<WithdrawalInfo>

    /**
     * 申请提现
     */
    @POST("api/auto/withdrawals")
    suspend fun requestWithdrawal(
        @Query("amount") amount: Float,
        @Query("account_id") account_id: Int
    ): APIResponse<Any>

    /**
     * 消息中心列表
     */
    @POST("api/auto/messages")
    suspend fun getMessageList(
        @Query("page") page: Int
    ): APIResponse<MessageGroup>

    // 消息
    @GET("api/auto/messages/unreadNo")
    suspend fun getMessageNum(
    ): APIResponse<MessageGroup>

    /**
     * Paged by a page index like getWithdrawalInfo and getMessageList; a caller paging through
     * BasePageableRecyclerViewAdapter would pass its getNextPageNumber(), which starts at 1.
     */
    @GET("api/auto/rclist")
    suspend fun getReceiptInfo(@Query("page") page: Int): APIResponse<ReceiptInfo>

}
