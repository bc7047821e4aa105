/*
 * Runs login by ShanYan token, WeChat authorization or SMS code, and publishes the repository
 * results through LiveData. WeChat login takes two steps. startWeixinAuth registers this model on
 * the event bus and sends a request tagged with a fresh state string. The reply then sets the
 * verified flag and stores the auth code in mWxLoginResult, which loginByWx reads. Requests run
 * through keyed launch calls and switch the shared _uiState between IS_LOADING and IGNORE, and
 * onCleared removes the bus observer.
 */
package cn.net.telridor.martin.ui.account.login

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.umeng.WeiXinLoginEvent
import cn.briletia.gumpert.umeng.WxLoginResult
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.beans.ShanYanToken
import cn.net.telridor.martin.model.repository.AccountRepository

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class LoginViewModel : BaseViewModel(), Observer<WeiXinLoginEvent> {

    /**
     * State sent with the latest WeChat request; a reply is accepted only when its state equals
     * this, and while it is empty no reply matches.
     */
    private var mLatestWeixinAuthState: String = ""
    /**
     * Every reply resets this to false, and only an OK reply with a matching state sets it, so
     * loginByWx does nothing before that.
     */
    private var mWeixinAuthVerified: Boolean = false

    private val _wxLoginResult = MutableLiveData<WxLoginResult>()
    val mWxLoginResult: LiveData<WxLoginResult> = _wxLoginResult
    internal val _loginResult = MutableLiveData<APIResult<LoginResponse>>()
    val mLoginResult: LiveData<APIResult<LoginResponse>> = _loginResult
    internal val _smsResult = MutableLiveData<APIResult<Any>>()
    val mSmsResult: LiveData<APIResult<Any>> = _smsResult

    fun loginByShanYan(shanYanToken: ShanYanToken) {
        // Set synchronously before launching, so this call must be made on the main thread.
        _uiState.value = UiState.IS_LOADING
        launch(key = "loginByShanYan") {
            val loginResult = AccountRepository.requestLogin(shanYanToken)
            _loginResult.postValue(loginResult)
            _uiState.value = UiState.IGNORE
        }
    }

    /**
     * 发起微信登录授权
     */
    fun startWeixinAuth(context: Context): Boolean {
        LiveEventBus.get(WeiXinLoginEvent::class.java).observeForever(this)
        // 发送微信登录请求
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo" //用于微信认证的数据
        // Takes the form "<this.toString()>.<current millis>", so each request gets a new value
        // and a late reply to an earlier request fails the state check.
        mLatestWeixinAuthState = this.toString() + "." + System.currentTimeMillis()
        req.state = mLatestWeixinAuthState //用于应用验证的数据
        val wxapi = WXAPIFactory.createWXAPI(context, context.getString(R.string.weixin_key))
        // Returns only whether the request was handed to WeChat; the login outcome arrives later
        // through onChanged.
        return wxapi.sendReq(req)
    }


    fun loginByWx(phoneNum: String = "", verifyCode: String = "") {
        if (!mWeixinAuthVerified) {
            return
        }
        // Reads the last reply stored by onReceiveWxLoginResult; without an auth code, no request
        // is sent and the loading state is left unchanged.
        val wxLoginResult = mWxLoginResult.value
        wxLoginResult?.authCode?.let { authCode ->
            _uiState.value = UiState.IS_LOADING
            launch(key = "loginByWx") {
                val loginResult = AccountRepository.requestLogin(
                    LocationManager.getCurrentCity()?.id ?: 1,
                    authCode,
                    phoneNum,
                    verifyCode
                )
                _loginResult.postValue(loginResult)
                _uiState.postValue(UiState.IGNORE)
            }
        }
    }

    fun loginByVerifyCode(phone: String, smsCaptcha: String) {
        launch(key = "loginByVerifyCode") {
            // The loading state is posted from inside the launched block, not set before launch as
            // in the other login calls.
            _uiState.postValue(UiState.IS_LOADING)
            val loginResult = AccountRepository.requestLogin(
                LocationManager.getCurrentCity()?.id ?: 1,
                phone,
                smsCaptcha
            )
            _loginResult.postValue(loginResult)
            _uiState.postValue(UiState.IGNORE)
        }
    }

    fun getSmsCaptcha(mobile: String, type: Int = 12, captcha_id: String = "", captcha_code: String = "") {
        launch(key = "getSmsCaptcha") {
            // Does not touch _uiState; the result is only logged and posted to mSmsResult.
            val smsResult = AccountRepository.getSmsCaptcha(mobile,type,captcha_id,captcha_code)
            LogUtils.e(smsResult)
            _smsResult.postValue(smsResult)
        }
    }

    private fun onReceiveWxLoginResult(state: String, code: String, errCode: Int) {
        // Any errCode other than OK or user cancel keeps this failure message.
        var msg = "微信登录失败"
        mWeixinAuthVerified = false
        when (errCode) {
            // An OK reply whose state does not match still reports failure and leaves the flag
            // false.
            BaseResp.ErrCode.ERR_OK -> if (mLatestWeixinAuthState.isNotEmpty() && mLatestWeixinAuthState == state) {
                msg = "微信登录成功"
                mWeixinAuthVerified = true
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> msg = "微信登录已取消"
        }
        // The code is stored even on failure, so loginByWx relies on the flag rather than on the
        // code being present.
        _wxLoginResult.value = WxLoginResult(code, msg)
    }

    override fun onCleared() {
        super.onCleared()
        // Removes the forever observer added in startWeixinAuth so the bus stops holding this
        // model.
        LiveEventBus.get(WeiXinLoginEvent::class.java).removeObserver(this)
    }

    override fun onChanged(weiXinLoginEvent: WeiXinLoginEvent?) {
        // Null events are ignored.
        weiXinLoginEvent?.let {
            onReceiveWxLoginResult(it.state, it.code, it.errcode)
        }
    }



}
