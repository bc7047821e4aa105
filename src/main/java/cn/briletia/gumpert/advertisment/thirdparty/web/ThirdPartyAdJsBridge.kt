/*
 * Connects a web page's JavaScript to reward video ads. A page call to showRewardedVideoAd is
 * turned into a ShowRewardedVideoAdEvent tagged with this page's UUID. showAd plays an ad and
 * turns each playback callback into a numeric state. invokeVideoStateJs serializes that state to
 * JSON and hands it to jsInvoker for the page function callbackShowRewardedVideoAd.
 */
package cn.briletia.gumpert.advertisment.thirdparty.web

import android.app.Activity
import android.webkit.JavascriptInterface

import cn.briletia.gumpert.advertisment.event.ShowRewardedVideoAdEvent
import cn.briletia.gumpert.advertisment.thirdparty.ad.video.SdkRewardVideoAd
import cn.briletia.gumpert.advertisment.thirdparty.ad.video.SdkVideoAdStateErrorInfo
import cn.briletia.gumpert.advertisment.thirdparty.ad.video.SdkVideoAdStateInfo
import cn.briletia.gumpert.advertisment.thirdparty.callback.ad.event.video.IRewardAdEventCallback
import cn.briletia.gumpert.common.utils.JsonUtils
import cn.briletia.gumpert.common.web.JsInvokeCallBack

import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.UUID

/**
 * <pre>
 * desc   : js Android 桥接
 * </pre>
 */
class ThirdPartyAdJsBridge(
    val pageTag: UUID,
    val activity: Activity,
    val jsInvoker: JsInvokeCallBack
) {

    //展示第三方的激励视频
    @JavascriptInterface
    fun showRewardedVideoAd(platform: Int, adID: String) {
        // WebView calls @JavascriptInterface methods off the main thread, so the event is posted
        // from the UI thread.
        activity.runOnUiThread {
            // The pageTag lets a subscriber tell which page asked for the ad; the adID is passed
            // along with it.
            LiveEventBus.get(ShowRewardedVideoAdEvent::class.java)
                .post(ShowRewardedVideoAdEvent(pageTag, adID))
        }
    }

    private fun showAd(platform: Int, ad: SdkRewardVideoAd) {
        // The callback maps events to states as follows: show sends 3, close sends 4, click sends
        // 5, reward sends 6 and completion sends 7.
        ad.show(activity, object : IRewardAdEventCallback {
            override fun onAdShow() {
                invokeVideoStateJs(
                    platform,
                    3
                )
            }

            override fun onAdClose() {
                invokeVideoStateJs(
                    platform,
                    4
                )
            }

            override fun onAdVideoClick() {
                invokeVideoStateJs(
                    platform,
                    5
                )
            }

            override fun onSkippedVideo() {
            }

            override fun onVideoComplete() {
                invokeVideoStateJs(
                    platform,
                    7
                )
            }

            // A playback error sends state 0 together with an error info object holding code -1
            // and a fixed message.
            override fun onVideoError() {
                invokeVideoStateJs(
                    platform,
                    0,
                    SdkVideoAdStateErrorInfo(-1, "穿山甲视频播放错误")
                )
            }

            override fun onRewardVerify() {
                invokeVideoStateJs(
                    platform,
                    6
                )
            }
        })
    }

    /**
     * For example, a call with state 4 and no error info builds SdkVideoAdStateInfo(platform, 4),
     * converts it to JSON and passes it to jsInvoker under the function name
     * callbackShowRewardedVideoAd.
     */
    internal fun invokeVideoStateJs(
        platform: Int,
        state: Int,
        errorInfo: SdkVideoAdStateErrorInfo? = null
    ) {
        val stateInfo = SdkVideoAdStateInfo(platform, state)
        // The error field is set only when error info is supplied; otherwise it keeps the value it
        // was given at construction.
        errorInfo?.run { stateInfo.error = this }
        jsInvoker.needInvokeJs(
            "callbackShowRewardedVideoAd",
            JsonUtils.toJsonString(stateInfo)
        )
    }

}
