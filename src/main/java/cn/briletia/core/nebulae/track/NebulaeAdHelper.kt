/*
 * Sends the tracking requests for an ad: impressions, clicks, deep-link results, download and
 * install progress, and video playback events. It also shows the confirm dialogs before an APK
 * download and mounts HTML ads in a WebView. Each report method checks a per-event flag on the
 * NebulaeAd, so an event is sent at most once per ad object. It then passes the ad's URL list to
 * executeGetRequests. That method fills in placeholders through replaceUrl, and for ad-bound
 * reports also through replaceDeepLinkUrl and replaceUrlPoint, then queues asynchronous GETs on a
 * shared OkHttp client. Download callbacks come back through RealDownLoadCallBack into the
 * download and install report methods, which call the listener stored by reportAdShow.
 */
package cn.briletia.core.nebulae.track

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.briletia.core.R
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.MessageDigestUtils
import cn.briletia.core.nebulae.net.NebulaeApiService
import cn.briletia.core.nebulae.util.WebViewCachePool
import cn.briletia.core.nebulae.util.download.DownloadApkUtil
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.core.utils.NetUtil
import cn.briletia.core.utils.PackageUtils
import cn.briletia.gumpert.common.utils.StringUtils

import com.github.gzuliyujiang.oaid.DeviceID

import java.io.IOException

import kotlin.jvm.JvmStatic

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object NebulaeAdHelper {
    const val TAG = "NebulaeAdHelper"
    /**
     * userAgent has no backing field, so reading it here during object initialization is fine,
     * even though it is declared further down.
     */
    private val sWEBUA: String = userAgent
    /**
     * One shared client for every report request, so all of them reuse its connection pool and
     * dispatcher.
     */
    private val adReportClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(Interceptor { chain -> //创建新的请求。。。
                val newRequest = chain.request()
                    .newBuilder().removeHeader("User-Agent")
                    .addHeader("User-Agent", sWEBUA)
                    .build()
                chain.proceed(newRequest)
            }).build()

    @JvmStatic
    fun reportAdShow(adInfo: NebulaeAd?, listener: BaseListener) {
        // When show_urls is empty, the method returns before the listener is attached, so later
        // download and install events for this ad reach no listener.
        if (adInfo == null || adInfo.show_urls.isEmpty()) {
            return
        }
        if (adInfo.isShowed) {
            return
        }
        // The listener is stored on the ad so that the download and install reports, which only
        // receive the ad, can notify it.
        adInfo.listener = listener
        // The flag is set before any request is sent, so a repeat call is ignored even if these
        // requests fail.
        adInfo.isShowed = true
        executeGetRequests(adInfo.show_urls)
        Dog.d(TAG, "reportAdShow : ${adInfo.url}")
    }

    @JvmStatic
    fun reportAdClick(adInfo: NebulaeAd?) {
        if (adInfo == null || adInfo.click_urls.isEmpty()) {
            return
        }
        if (adInfo.isClicked) {
            return
        }
        adInfo.isClicked = true
        // Uses the ad-bound overload, so touch coordinates and playback fields are also filled
        // into click URLs.
        executeGetRequests(adInfo.click_urls, adInfo)
        Dog.d(TAG, "reportAdClick : ${adInfo.url}")
    }

    fun reportDeepLinkSuccess(adInfo: NebulaeAd?) {
        if (adInfo == null || adInfo.deeplink_report.isEmpty()) {
            return
        }
        if (adInfo.isDpReported) {
            return
        }
        adInfo.isDpReported = true
        // For success, __DP_RESULT__ becomes "0". The -1 reason is never used because the reason
        // token is only replaced on failure.
        executeGetRequests(adInfo.deeplink_report, adInfo, true, true, -1)
        Dog.d(TAG, "reportDeeplink : ${adInfo.url}")
    }

    fun reportDeepLinkFailed(adInfo: NebulaeAd?, failReason: Int) {
        if (adInfo == null || adInfo.deeplink_fail_urls.isEmpty()) {
            return
        }
        if (adInfo.isDpFailedReported) {
            return
        }
        adInfo.isDpFailedReported = true
        // For example, failReason 3 turns "r=__DP_RESULT__&c=__DP_REASON__" into "r=1&c=3".
        executeGetRequests(adInfo.deeplink_fail_urls, adInfo, true, false, failReason)
        Dog.d(TAG, "reportDeeplinkFailed : ${adInfo.url}")
    }

    /**
     *
     * 下载只看 start_download_urls finish_download_urls start_install_urls finish_install_urls
     */

    internal fun reportDownLoadStart(adInfo: NebulaeAd?) {
        if (adInfo == null || adInfo.start_download_urls.isEmpty()) {
            return
        }
        if (adInfo.is_start_download_urls) {
            return
        }
        adInfo.is_start_download_urls = true
        // The listener is told before the requests are queued, and only when start_download_urls
        // is non-empty and not yet reported. The other three download and install reports below
        // follow the same order.
        adInfo.listener?.onStartDownload(AdProviderType.Nebula.value)
        executeGetRequests(adInfo.start_download_urls)
    }

    internal fun reportDownLoadFinished(adInfo: NebulaeAd?) {
        if (adInfo == null || adInfo.finish_download_urls.isEmpty()) {
            return
        }
        if (adInfo.is_finish_download_urls) {
            return
        }
        adInfo.is_finish_download_urls = true
        adInfo.listener?.onFinishDownload(AdProviderType.Nebula.value)
        executeGetRequests(adInfo.finish_download_urls)
    }

    internal fun reportInstallStart(adInfo: NebulaeAd?) {
        if (adInfo == null || adInfo.start_install_urls.isEmpty()) {
            return
        }
        if (adInfo.is_start_install_urls) {
            return
        }
        adInfo.is_start_install_urls = true
        adInfo.listener?.onStartInstall(AdProviderType.Nebula.value)
        executeGetRequests(adInfo.start_install_urls)
    }

    internal fun reportInstallFinished(adInfo: NebulaeAd?) {
        if (adInfo == null || adInfo.finish_install_urls.isEmpty()) {
            return
        }
        if (adInfo.is_finish_install_urls) {
            return
        }
        adInfo.is_finish_install_urls = true
        adInfo.listener?.onFinishInstall(AdProviderType.Nebula.value)
        executeGetRequests(adInfo.finish_install_urls)
    }

    /**
     * 视频数据 使用 video 字段
     * 视频相关 video_start_urls video_quarter_urls video_half_urls video_three_quarters_urls video_end_urls video_skip_urls
     * video_mute_urls video_unmute_urls video_pause_urls video_resume_urls video_replay_urls
     */

    fun reportVideoState(adInfo: NebulaeAd?, state: Int) {
        // Each state code fires at most once per ad through its own flag. Unknown codes fall into
        // the empty else branch. These reports use the plain overload, so playback tokens such as
        // __PLAY_MS__ are not filled in here.
        when (state) {
            VIDEO_START -> {
                if (adInfo == null || adInfo.video_start_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_start_urls) {
                    return
                }
                adInfo.is_start_urls = true
                executeGetRequests(adInfo.video_start_urls)
            }
            VIDEO_QUARTER_URLS -> {
                if (adInfo == null || adInfo.video_quarter_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_quarter_urls) {
                    return
                }
                adInfo.is_quarter_urls = true
                executeGetRequests(adInfo.video_quarter_urls)
            }
            VIDEO_HALF_URLS -> {
                if (adInfo == null || adInfo.video_half_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_half_urls) {
                    return
                }
                adInfo.is_half_urls = true
                executeGetRequests(adInfo.video_half_urls)
            }
            VIDEO_THREE_QUARTERS_URLS -> {
                if (adInfo == null || adInfo.video_three_quarters_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_three_quarters_urls) {
                    return
                }
                adInfo.is_three_quarters_urls = true
                executeGetRequests(adInfo.video_three_quarters_urls)
            }
            VIDEO_END_URLS -> {
                if (adInfo == null || adInfo.video_end_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_end_urls) {
                    return
                }
                adInfo.is_end_urls = true
                executeGetRequests(adInfo.video_end_urls)
            }
            VIDEO_MUTE_URLS -> {
                if (adInfo == null || adInfo.video_mute_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_mute_urls) {
                    return
                }
                adInfo.is_mute_urls = true
                executeGetRequests(adInfo.video_mute_urls)
            }
            VIDEO_UNMUTE_URLS -> {
                if (adInfo == null || adInfo.video_unmute_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_unmute_urls) {
                    return
                }
                adInfo.is_unmute_urls = true
                executeGetRequests(adInfo.video_unmute_urls)
            }
            VIDEO_SKIP_URLS -> {
                if (adInfo == null || adInfo.video_skip_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_skip_urls) {
                    return
                }
                adInfo.is_skip_urls = true
                executeGetRequests(adInfo.video_skip_urls)

            }
            VIDEO_PAUSE_URLS -> {
                if (adInfo == null || adInfo.video_pause_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_pause_urls) {
                    return
                }
                adInfo.is_pause_urls = true
                executeGetRequests(adInfo.video_pause_urls)
            }
            VIDEO_RESUME_URLS -> {
                if (adInfo == null || adInfo.video_resume_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_resume_urls) {
                    return
                }
                adInfo.is_resume_urls = true
                executeGetRequests(adInfo.video_resume_urls)
            }
            VIDEO_REPLAY_URLS -> {
                if (adInfo == null || adInfo.video_replay_urls.isEmpty()) {
                    return
                }
                if (adInfo.is_replay_urls) {
                    return
                }
                adInfo.is_replay_urls = true
                executeGetRequests(adInfo.video_replay_urls)
            }
            else -> {
            }
        }
    }

    /**
     * Connectivity is checked against NebulaeManager.mContext, not the passed context. The
     * download then starts only after the user accepts the confirm dialog, or two dialogs on a
     * non-Wi-Fi network.
     */
    fun startDownLoad(context: Context?, downLoadUrl: String, adInfo: NebulaeAd?) {
        if (context == null || StringUtils.isEmpty(downLoadUrl) || adInfo == null) {
            return
        }
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络")
            return
        }

        showConfirmDownloadDialog(context, downLoadUrl, adInfo)
    }

    private fun showConfirmWifiDownloadDialog(
        context: Context,
        downLoadUrl: String,
        adInfo: NebulaeAd
    ) {
        // A second dialog that asks the user to accept mobile-data use. Its cancel button, like
        // the first dialog's, just dismisses and downloads nothing.
        val builder = AlertDialog.Builder(context)
        builder.setTitle("确认下载")
            .setMessage("在非Wi-Fi环境下载，会耗费您的移动网流量，确认下载？")
            .setPositiveButton("确定") { _, _ ->
                realDownLoad(downLoadUrl, adInfo)
            }
            .setNegativeButton("取消", null)
        builder.create().show()
    }

    private fun showConfirmDownloadDialog(
        context: Context,
        downLoadUrl: String,
        adInfo: NebulaeAd
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("确认下载")
            .setMessage("点击按钮下载" + adInfo.app_name + ",确认下载？")
            .setPositiveButton("确定") { _, _ ->
                if (!NetUtil.isNetworkWifi(context)) {
                    showConfirmWifiDownloadDialog(context, downLoadUrl, adInfo)
                } else {
                    realDownLoad(downLoadUrl, adInfo)
                }
            }
            .setNegativeButton("取消", null)
        builder.create().show()
    }

    /**
     * info For Http Request
     */

    fun executeGetRequests(urls: List<String>?) {
        // Without a connection the reports are dropped and not queued for later. The ad's flags
        // stay set, so those events are never sent.
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络,统计失败")
            return
        }
        if (urls.isNullOrEmpty()) {
            return
        }

        // Blank entries are dropped before substitution. The second filter drops any URL that
        // substitution left empty.
        urls.filter {
            StringUtils.isNotEmpty(it)
        }.map {
            replaceUrl(it)
        }.filter {
            !StringUtils.isEmpty(it)
        }.forEach {
            val request = Request.Builder()
                .get()
                .url(it)
                .build()
            // enqueue runs on OkHttp's dispatcher threads, so this method returns at once. Results
            // are only logged by ReportCallback and nothing is retried.
            adReportClient.newCall(request).enqueue(
                ReportCallback(
                    it
                )
            )
        }
    }

    private fun executeGetRequests(
        urls: List<String>?,
        ad: NebulaeAd
    ) {
        executeGetRequests(urls, ad, false, true, -1)
    }

    /**
     * Unlike the public overload, this one does not check connectivity first; with no network,
     * each call ends in the callback's onFailure.
     */
    private fun executeGetRequests(
        urls: List<String>?,
        ad: NebulaeAd,
        isDeepLinkReport: Boolean,
        isDpSuccess: Boolean,
        failReason: Int
    ) {
        if (urls.isNullOrEmpty()) {
            return
        }

        // Substitution runs in a fixed order: device and time tokens first, then deep-link tokens
        // (for deep-link reports only), then the ad's touch and playback values.
        urls.filter {
            StringUtils.isNotEmpty(it)
        }.map {
            replaceUrl(it)
        }.map {
            if (isDeepLinkReport) {
                return@map replaceDeepLinkUrl(it, isDpSuccess, failReason)
            }
            return@map it
        }.map {
            replaceUrlPoint(it, ad)
        }.filter {
            !StringUtils.isEmpty(it)
        }.forEach {
            val request = Request.Builder()
                .get()
                .url(it)
                .build()
            adReportClient.newCall(request).enqueue(
                DeepLinkReportCallback(
                    it
                )
            )
        }
    }


    /**
     * Every field is read inside one try block, so if any lookup throws, all substitutions are
     * dropped and the original URL is returned with its placeholders still in it.
     */
    private fun replaceUrl(url: String): String {
        var urlResult: String
        try {
            val location = NebulaeManager.getLocation()
            urlResult = url
            // __TS__ is in milliseconds and __TS_SECOND__ in seconds: 12345678 ms gives "12345678"
            // and "12345". No token contains another one, so the order of the replacements below
            // does not change the result.
            urlResult = urlResult.replace("__TS__", System.currentTimeMillis().toString() + "")
            urlResult = urlResult.replace("__IP__", NetUtil.getLocalIPAddress())
            urlResult = urlResult.replace(
                "__WIDTH__",
                DisplayUtils.getScreenWidth(NebulaeManager.mContext).toString()
            )
            urlResult = urlResult.replace(
                "__HEIGHT__",
                DisplayUtils.getScreenHeight(NebulaeManager.mContext).toString()
            )
            // The IMEI goes through MessageDigestUtils.md5 before it is inserted. The other
            // identifiers below are inserted as returned.
            urlResult = urlResult.replace(
                "__IMEI__",
                MessageDigestUtils.md5(PackageUtils.getIMEI(NebulaeManager.mContext))
            )
            // __OS__ is always the fixed value "2".
            urlResult = urlResult.replace("__UA__", sWEBUA).replace("__OS__", "2")

            urlResult = urlResult.replace("__PUBLIC_IP__", PackageUtils.getNetIp())
            val oaid = DeviceID.getOAID()
            urlResult = urlResult.replace("__OAID__", oaid)
            urlResult =
                urlResult.replace("__MAC__", PackageUtils.getMacAddress(NebulaeManager.mContext))
            urlResult =
                urlResult.replace("__MAC1__", PackageUtils.getMacAddress(NebulaeManager.mContext))
            val androidId = DeviceID.getAndroidID(NebulaeManager.mContext)
            urlResult = urlResult.replace("__ANDROIDID__", androidId)
            // The pair from getLocation is read with first as latitude and second as longitude.
            urlResult = urlResult.replace("__LATITUDE__", location.first.toString())
            urlResult = urlResult.replace("__LONGITUDE__", location.second.toString())
            urlResult =
                urlResult.replace("__TS_SECOND__", (System.currentTimeMillis() / 1000).toString())
        } catch (e: Exception) {
            urlResult = url
            Dog.d("replace url error,", e.toString())
        }
        return urlResult
    }

    private fun replaceDeepLinkUrl(url: String, isSuccess: Boolean, failReason: Int): String {
        var urlResult: String
        try {
            urlResult = url
            // Success is encoded as "0" and failure as "1".
            urlResult = urlResult.replace("__DP_RESULT__", if (isSuccess) "0" else "1")
            // On success, a __DP_REASON__ token stays in the URL unreplaced.
            if (!isSuccess) {
                urlResult = urlResult.replace("__DP_REASON__", failReason.toString() + "")
            }
        } catch (e: Exception) {
            urlResult = url
            Dog.d("replace url error".plus(e.message).trimIndent())
        }
        return urlResult
    }

    /**
     * Fills in the touch points recorded on the ad (down and up, for the pointer and for the ad
     * view) and its video playback fields. __TS_SECOND__ is usually already replaced by
     * replaceUrl, so replacing it here matters only when that step fell back to the raw URL.
     */
    fun replaceUrlPoint(url: String, ad: NebulaeAd): String {
        var s: String
        try {
            s = url.replace("__DOWN_POS_X__", ad.downPoint.x.toString())
                .replace("__DOWN_POS_Y__", ad.downPoint.y.toString())
                .replace("__UP_POS_X__", ad.upPoint.x.toString())
                .replace("__UP_POS_Y__", ad.upPoint.y.toString())
                .replace("__DOWN_AD_X__", ad.downAdPoint.x.toString())
                .replace("__DOWN_AD_Y__", ad.downAdPoint.y.toString())
                .replace("__UP_AD_X__", ad.upAdPoint.x.toString())
                .replace("__UP_AD_Y__", ad.upAdPoint.y.toString())
                .replace("__TS_SECOND__", (System.currentTimeMillis() / 1000).toString())
                .replace("__DURATION__", ad.video_duration.toString())
                .replace("__PLAY_MS__", ad.play_ms.toString())
                .replace("__PLAY_BEGIN_TIME__", ad.play_begin_time.toString())
                .replace("__PLAY_END_TIME__", ad.play_end_time.toString())
                .replace("__PLAY_FIRST_FRAME__", ad.play_first_frame.toString())
                .replace("__PLAY_LAST_FRAME__", ad.play_last_frame.toString())
                .replace("__PLAY_SCENE__", ad.play_scene.toString())
                .replace("__PLAY_TYPE__", ad.play_type.toString())
                .replace("__PLAY_BEHAVIOR__", ad.play_behavior.toString())
                .replace("__PLAY_STATUS__", ad.play_status.toString())
        } catch (e: Exception) {
            // As in replaceUrl, a failure on any field returns the input with none of these tokens
            // replaced.
            s = url
            Dog.d("replace url error,", e.toString())
        }
        return s
    }

    /**
     * 将非可打印 ASCII 字符转义为 \uXXXX，以便作为请求头使用
     */
    private val userAgent: String
        get() {
            val originalUA = NebulaeApiService.WEB_VIEW_UA
            val stringBuilder = StringBuilder()
            for (i in originalUA.indices) {
                val c = originalUA[i]
                if (c.code > 31 && c.code < 127) {
                    stringBuilder.append(c)
                } else {
                    stringBuilder.append(String.format("\\u%04x", c.code))
                }
            }
            return stringBuilder.toString()
        }

    /**
     * Only logs the outcome. Calling string() on the response body reads it fully and closes it,
     * which releases the connection.
     */
    private class ReportCallback internal constructor(private val url: String) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Dog.d("$TAG$url 统计失败，${e.toString()}")
        }

        override fun onResponse(call: Call, response: Response) {
            Dog.d(
                TAG,
                "$url ${if (response.isSuccessful) "被统计了" else "统计失败了"}哦-->called:${response.body?.string()}"
            )
        }
    }

    /**
     * Used for ad-bound reports such as clicks, deep links and their results. It behaves the same
     * as ReportCallback.
     */
    private class DeepLinkReportCallback internal constructor(private val url: String) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            Dog.d("$TAG$url 统计失败，${e.toString()}")
        }

        override fun onResponse(call: Call, response: Response) {
            Dog.d(
                TAG,
                "$url ${if (response.isSuccessful) "被统计了" else "统计失败了"}哦-->called:${response.body?.string()}"
            )
        }
    }

    /**
     * Connects DownloadApkUtil's progress events to the report methods. Their per-ad flags keep
     * repeated events from being sent twice.
     */
    private class RealDownLoadCallBack(private val adInfo: NebulaeAd) :
        DownloadApkUtil.DownloadCallBack {
        override fun onDownloadStart() {
            NebulaeAdHelper.reportDownLoadStart(adInfo)
        }

        override fun onDownloadFinish() {
            NebulaeAdHelper.reportDownLoadFinished(adInfo)
        }

        override fun onInstallStart() {
            NebulaeAdHelper.reportInstallStart(adInfo)
        }

        override fun onInstallFinish() {
            NebulaeAdHelper.reportInstallFinished(adInfo)
        }
    }

    private class H5WebViewClient(private val container: ViewGroup) : WebViewClient() {
        /**
         * Every navigation inside the HTML ad is cancelled by returning true and is handed to the
         * container as a click, so the ad opens only through the container's click handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // 页面内的跳转交给广告容器的点击处理
            container.performClick()
            return true
        }
    }

    private fun realDownLoad(downLoadUrl: String, adInfo: NebulaeAd) {
        DownloadApkUtil.downApk(
            downLoadUrl,
            RealDownLoadCallBack(
                adInfo
            )
        )
    }

    fun initH5Ad(container: ViewGroup, nebulaeAd: NebulaeAd, listener: BaseListener): View {
        // The WebView comes from WebViewCachePool and gets the fixed id R.id.webView before it is
        // added to the container.
        val webView = WebViewCachePool.getInstance(container.context).getWebView()
        webView.id = R.id.webView
        container.addView(webView)
        NebulaeAdMonitorManager.regAdView(
            container,
            nebulaeAd,
            listener,
        )
        // The client is set before loading, so the first navigation in the ad is already
        // intercepted.
        webView.webViewClient = H5WebViewClient(container)
        // The ad's h5_src HTML is loaded as inline data with no base URL, rather than fetched from
        // a page address.
        webView.loadDataWithBaseURL(null, nebulaeAd.h5_src, "text/html", "UTF-8", null)
        return webView
    }

    /**
     * State codes for reportVideoState. Each code selects one URL list and its matching once-only
     * flag on the ad.
     */
    const val VIDEO_START = 0
    const val VIDEO_QUARTER_URLS = 1
    const val VIDEO_HALF_URLS = 2
    const val VIDEO_THREE_QUARTERS_URLS = 3
    const val VIDEO_END_URLS = 4
    const val VIDEO_MUTE_URLS = 5
    const val VIDEO_UNMUTE_URLS = 6
    const val VIDEO_SKIP_URLS = 7
    const val VIDEO_PAUSE_URLS = 8
    const val VIDEO_RESUME_URLS = 9
    const val VIDEO_REPLAY_URLS = 10
}
