/*
 * Holds process-wide ad SDK settings in a singleton. init copies the media ID, keys and user agent
 * into SatelLinkApiService, stores the context, test flag and host callbacks, creates the download
 * notification channel, and starts event tracking. Other code reads these values back through the
 * getters, so init must run first.
 */
package cn.briletia.gumpert.advertisment

import android.app.Application
import android.content.Context
import cn.briletia.gumpert.advertisment.net.SatelLinkApiService
import cn.briletia.gumpert.advertisment.track.SatelLinkAdMonitorManager
import cn.briletia.gumpert.advertisment.util.download.AppDownloadNotify
import cn.briletia.gumpert.common.utils.StringUtils
import kotlin.properties.Delegates

object SatelLinkManager {

    fun init(
        context: Application,
        mediaID: String,
        appKey: String,
        appSecret: String,
        isTest: Boolean,
        webViewUA: String,
        webViewJumpLogic: (url: String, isSatelLinkAd: Boolean) -> Unit,
        getLocationLogic: () -> Pair<Double, Double>
    ) {
        mContext = context
        mTestMode = isTest
        SatelLinkApiService.MEDIA_ID = mediaID
        SatelLinkApiService.APP_KEY = appKey
        SatelLinkApiService.APP_SECRET = appSecret
        SatelLinkApiService.WEB_VIEW_UA = webViewUA
        AppDownloadNotify.setNotificationChannel(context)
        // The initialized flag is set only for a non-empty media ID; every other setting is stored
        // either way.
        if (StringUtils.isNotEmpty(mediaID)) {
            mIsInitialized = true
        }
        mWebViewJumpLogic = webViewJumpLogic
        mGetLocationLogic = getLocationLogic
        //初始化事件追踪SDK
        SatelLinkAdMonitorManager.init(context)
    }

    fun isInTestEnv() = mTestMode

    /**
     * An empty city ID falls back to "1".
     */
    fun getCityId() = if (mCityId.isNullOrEmpty()) "1" else mCityId

    fun getPage() = mPage

    fun setPage(page: Int) {
        mPage = page
    }

    fun isInitialized() = mIsInitialized

    private var mIsInitialized = false
    private var mTestMode = false
    /**
     * Reading this before init assigns it throws IllegalStateException, so the context getter
     * fails until then.
     */
    private var mContext: Application by Delegates.notNull()
    private var mCityId = ""
    private var mPage = 1

    val webViewJumpLogic: (url: String, isSatelLinkAd: Boolean) -> Unit get() = mWebViewJumpLogic
    /**
     * Until init replaces it, jumping is a no-op.
     */
    private var mWebViewJumpLogic: (url: String, isSatelLinkAd: Boolean) -> Unit =
        { _: String, _: Boolean -> Unit }

    fun getLocation(): Pair<Double, Double> = mGetLocationLogic.invoke()
    /**
     * The host lambda runs on every getLocation call; before init this default returns (0.0, 0.0).
     */
    private var mGetLocationLogic: () -> Pair<Double, Double> = { Pair(0.0, 0.0) }

    val context: Context get() = mContext


    external fun stringFromJNI1(): String?
    external fun stringFromJNI2(): String?

}
