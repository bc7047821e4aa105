/*
 * Sends tracking GET requests for a SatelLink ad's events and runs the download confirmation
 * dialogs. Each report method checks and sets its own flag on the ad before sending, so one ad
 * object reports each event at most once. Because the flag is set first, a failed request is never
 * sent again. Every request goes through executeGetRequests, which drops empty URLs, fills the
 * device, time and click-position macros, and enqueues the request asynchronously on one shared
 * client. realDownLoad gives each download and install stage the same one-time reporting.
 */
package cn.briletia.gumpert.advertisment.track

import android.app.AlertDialog
import android.content.Context
import android.graphics.Point

import cn.briletia.core.utils.DisplayUtils
import cn.briletia.core.utils.NetUtil
import cn.briletia.gumpert.advertisment.SatelLinkManager
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.net.MessageDigestUtils
import cn.briletia.gumpert.advertisment.net.SatelLinkApiService
import cn.briletia.gumpert.advertisment.util.download.DownloadApkUtil
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.common.utils.StringUtils
import cn.briletia.gumpert.umeng.UmengManager

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * satellink 广告的事件上报(曝光、点击、深链、下载、视频进度)与下载确认，每类事件只上报一次
 */
object SatelLinkAdHelper {
    private const val TAG = "SatelLinkAdHelper"

    /**
     * Built on first use; the interceptor replaces any User-Agent, so every tracking request
     * carries the same string that fills the __UA__ macro.
     */
    private val adReportClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder().removeHeader("User-Agent")
                        .addHeader("User-Agent", SatelLinkApiService.WEB_VIEW_UA).build()
                )
            }.build()
    }

    fun reportAdShow(ad: SatelLinkAd?) {
        if (ad == null || ad.isShowed) return
        // The flag is set before the requests are queued, so the show counts as reported even if
        // every request fails; reportAdClick below behaves the same way.
        ad.isShowed = true
        executeGetRequests(ad.show_urls, ad)
        Dog.d(TAG, "reportAdShow : ${ad.url}")
    }

    fun reportAdClick(ad: SatelLinkAd?) {
        if (ad == null || ad.isClicked) return
        ad.isClicked = true
        executeGetRequests(ad.click_urls, ad)
        Dog.d(TAG, "reportAdClick : ${ad.url}")
    }

    fun reportDeepLinkSuccess(ad: SatelLinkAd?) {
        if (ad == null || ad.isDpReported) return
        ad.isDpReported = true
        // Success and failure reports use the same __DP_RESULT__ macro: 0 is filled here and 1 in
        // reportDeepLinkFailed.
        executeGetRequests(ad.deeplink_report.map { it.replace("__DP_RESULT__", "0") }, ad)
    }

    fun reportDeepLinkFailed(ad: SatelLinkAd?, failReason: Int) {
        if (ad == null || ad.isDpFailedReported) return
        ad.isDpFailedReported = true
        // failReason fills __DP_REASON__ as decimal text, so 3 becomes "3".
        executeGetRequests(ad.deeplink_fail_urls.map {
            it.replace("__DP_RESULT__", "1").replace("__DP_REASON__", failReason.toString())
        }, ad)
    }

    /**
     * state 取值见 VIDEO_* 常量
     */
    fun reportVideoState(ad: SatelLinkAd?, state: Int) {
        ad ?: return
        // A state value outside the VIDEO_* constants matches no branch and sends nothing.
        when (state) {
            // Every branch follows one pattern: skip if the flag is set, otherwise set it and send
            // that URL list. Mute, pause and resume are therefore reported once per ad, not once
            // per toggle.
            VIDEO_START -> if (!ad.is_start_urls) {
                ad.is_start_urls = true
                executeGetRequests(ad.video_start_urls, ad)
            }
            VIDEO_QUARTER_URLS -> if (!ad.is_quarter_urls) {
                ad.is_quarter_urls = true
                executeGetRequests(ad.video_quarter_urls, ad)
            }
            VIDEO_HALF_URLS -> if (!ad.is_half_urls) {
                ad.is_half_urls = true
                executeGetRequests(ad.video_half_urls, ad)
            }
            VIDEO_THREE_QUARTERS_URLS -> if (!ad.is_three_quarters_urls) {
                ad.is_three_quarters_urls = true
                executeGetRequests(ad.video_three_quarters_urls, ad)
            }
            VIDEO_END_URLS -> if (!ad.is_end_urls) {
                ad.is_end_urls = true
                executeGetRequests(ad.video_end_urls, ad)
            }
            VIDEO_MUTE_URLS -> if (!ad.is_mute_urls) {
                ad.is_mute_urls = true
                executeGetRequests(ad.video_mute_urls, ad)
            }
            VIDEO_UNMUTE_URLS -> if (!ad.is_unmute_urls) {
                ad.is_unmute_urls = true
                executeGetRequests(ad.video_unmute_urls, ad)
            }
            VIDEO_SKIP_URLS -> if (!ad.is_skip_urls) {
                ad.is_skip_urls = true
                executeGetRequests(ad.video_skip_urls, ad)
            }
            VIDEO_PAUSE_URLS -> if (!ad.is_pause_urls) {
                ad.is_pause_urls = true
                executeGetRequests(ad.video_pause_urls, ad)
            }
            VIDEO_RESUME_URLS -> if (!ad.is_resume_urls) {
                ad.is_resume_urls = true
                executeGetRequests(ad.video_resume_urls, ad)
            }
            VIDEO_REPLAY_URLS -> if (!ad.is_replay_urls) {
                ad.is_replay_urls = true
                executeGetRequests(ad.video_replay_urls, ad)
            }
        }
    }

    /**
     * 下载类广告：确认后下载，非 Wi-Fi 时再确认一次
     */
    fun startDownLoad(context: Context, url: String, ad: SatelLinkAd) {
        if (StringUtils.isEmpty(url)) return
        // With no connection this logs and returns without showing any dialog.
        if (!NetUtil.isNetworkConnected(context)) {
            Dog.i(TAG, "没有网络")
            return
        }
        AlertDialog.Builder(context)
            .setTitle("确认下载")
            .setMessage("点击按钮下载" + ad.app_name + ",确认下载？")
            .setPositiveButton("确定") { _, _ ->
                if (NetUtil.isNetworkWifi(context)) {
                    realDownLoad(url, ad)
                } else {
                    // A second confirmation appears on a non-Wi-Fi network; cancelling either
                    // dialog only dismisses it, because its listener is null.
                    AlertDialog.Builder(context)
                        .setTitle("确认下载")
                        .setMessage("在非Wi-Fi环境下载，会耗费您的移动网流量，确认下载？")
                        .setPositiveButton("确定") { _, _ -> realDownLoad(url, ad) }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Each download and install stage callback sends its URL list at most once per ad, guarded by
     * its own flag, like the report methods.
     */
    private fun realDownLoad(url: String, ad: SatelLinkAd) {
        DownloadApkUtil.downApk(url, object : DownloadApkUtil.DownloadCallBack {
            override fun onDownLoadStart() {
                if (ad.is_start_download_urls) return
                ad.is_start_download_urls = true
                executeGetRequests(ad.start_download_urls, ad)
            }

            override fun onDownLoadFinish() {
                if (ad.is_finish_download_urls) return
                ad.is_finish_download_urls = true
                executeGetRequests(ad.finish_download_urls, ad)
            }

            override fun onInstallStart() {
                if (ad.is_start_install_urls) return
                ad.is_start_install_urls = true
                executeGetRequests(ad.start_install_urls, ad)
            }

            override fun onInstallFinish() {
                if (ad.is_finish_install_urls) return
                ad.is_finish_install_urls = true
                executeGetRequests(ad.finish_install_urls, ad)
            }
        })
    }

    /**
     * 替换点击坐标宏
     */
    fun replaceUrlPoint(url: String, down: Point, up: Point): String {
        // Replaces every occurrence; for example, a down point of (120, 340) turns __DOWN_POS_X__
        // into 120 and __DOWN_POS_Y__ into 340.
        return url.replace("__DOWN_POS_X__", down.x.toString())
            .replace("__DOWN_POS_Y__", down.y.toString())
            .replace("__UP_POS_X__", up.x.toString())
            .replace("__UP_POS_Y__", up.y.toString())
    }

    /**
     * Fills the time, screen, device-identifier and location macros. If any lookup throws, the URL
     * comes back with none of these macros filled, even if only one lookup failed.
     */
    private fun replaceUrl(url: String): String {
        return try {
            val context = SatelLinkManager.context
            // The location is a pair: first fills latitude and second fills longitude.
            val location = SatelLinkManager.getLocation()
            // No macro name contains another (__TS__ is not inside __TS_SECOND__, and __MAC__ is
            // not inside __MAC1__), so the order of replacement does not change the result. The
            // IMEI is inserted as its md5 hash, __OS__ always gets 2, and both MAC macros get the
            // same address.
            url.replace("__TS__", System.currentTimeMillis().toString())
                .replace("__TS_SECOND__", (System.currentTimeMillis() / 1000).toString())
                .replace("__WIDTH__", DisplayUtils.getScreenWidth(context).toString())
                .replace("__HEIGHT__", DisplayUtils.getScreenHeight(context).toString())
                .replace("__IMEI__", MessageDigestUtils.md5(PackageUtils.getIMEI(context)))
                .replace("__UA__", SatelLinkApiService.WEB_VIEW_UA)
                .replace("__OS__", "2")
                .replace("__OAID__", UmengManager.getOAID(context))
                .replace("__MAC__", PackageUtils.getAddress(context))
                .replace("__MAC1__", PackageUtils.getAddress(context))
                .replace("__ANDROIDID__", PackageUtils.getAndroidID(context))
                .replace("__LATITUDE__", location.first.toString())
                .replace("__LONGITUDE__", location.second.toString())
        } catch (e: Exception) {
            Dog.d(TAG, "replace url error, $e")
            // Fallback: the original URL still goes out, with only the click-point macros filled
            // later.
            url
        }
    }

    /**
     * For each URL: drop it if empty, fill the device macros, then fill the click coordinates from
     * the down and up points stored on the ad. Each request is then enqueued asynchronously, and
     * its outcome is only logged.
     */
    private fun executeGetRequests(urls: List<String>, ad: SatelLinkAd) {
        urls.filter { StringUtils.isNotEmpty(it) }
            .map { replaceUrlPoint(replaceUrl(it), ad.downPoint, ad.upPoint) }
            .forEach { url ->
                try {
                    // Request.Builder.url throws IllegalArgumentException for a URL it cannot
                    // parse; catching it per URL lets the remaining URLs still go out.
                    adReportClient.newCall(Request.Builder().get().url(url).build()).enqueue(ReportCallback(url))
                } catch (e: IllegalArgumentException) {
                    Dog.d(TAG, "bad report url $url")
                }
            }
    }

    /**
     * Only logs the outcome; nothing is retried.
     */
    private class ReportCallback(private val url: String) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Dog.d(TAG, "$url 统计失败，$e")
        }

        override fun onResponse(call: Call, response: Response) {
            Dog.d(TAG, "$url ${if (response.isSuccessful) "被统计了" else "统计失败了"}")
            // Closing the response releases its connection back to the client.
            response.close()
        }
    }

    /**
     * Values accepted by reportVideoState; each one selects one URL list and one flag on the ad.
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
