/*
 * Receives WeChat responses. A login authorisation result is posted on LiveEventBus as a
 * WeiXinLoginEvent carrying state, code and errCode, with null strings replaced by empty ones, and
 * the activity then finishes. All other responses are handled by the Umeng parent class.
 */
package cn.briletia.gumpert.umeng

import android.annotation.SuppressLint
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * 用于接收微信返回的信息，结果登陆信息
 */
@SuppressLint("Registered")
open class WXEntryActivity : WXCallbackActivity() {
    override fun onResp(resp: BaseResp?) {
        when (resp) {
            is SendAuth.Resp -> {
                handleAuthResponse(resp)
                finish()

            }
            else -> super.onResp(resp)
        }
    }

    private fun handleAuthResponse(resp : SendAuth.Resp) {
        LiveEventBus.get(WeiXinLoginEvent::class.java).post(WeiXinLoginEvent(resp.state ?: "", resp.code?:"", resp.errCode))
    }
}
