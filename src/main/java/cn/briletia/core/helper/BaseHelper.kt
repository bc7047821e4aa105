/*
 * Shared base for ad-loading helpers. It runs two countdowns, one for the config request and one
 * for the whole ad fetch, and runs coroutine jobs so that only one runs per key. It also builds
 * and uploads per-position request statistics and fires each tracker's URL list for ad events.
 * Subclasses override onConfigTimeout and set timeListener. Each start call should be matched by
 * its cancel call once a result arrives, or the timeout callback still fires later.
 */
package cn.briletia.core.helper

import android.os.CountDownTimer

import androidx.collection.ArrayMap

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.AdRequest
import cn.briletia.core.nebulae.model.bean.Statistics
import cn.briletia.core.nebulae.model.bean.Tracker
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.core.utils.ext.logi
import cn.briletia.core.utils.ext.logv

import com.google.gson.Gson

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseHelper {
    //每次需要获取是否展示状态时使用
    var isShow = false

    /**
     * 请求广告超时回调
     */
    var timeListener: BaseListener? = null

    /*请求广告是否超时*/
    var timeout = false
    /**
     * Removes the key from the caller's own map and returns a separate copy in the same order; a
     * missing key leaves both maps as they were.
     */
    fun filterType(ratioMap: LinkedHashMap<String, Int>, adProviderType: String): LinkedHashMap<String, Int> {
        ratioMap.remove(adProviderType)
        val newRatioMap = LinkedHashMap<String, Int>()
        newRatioMap.putAll(ratioMap)
        return newRatioMap
    }

    /**
     * Builds a map in the order of list, taking each weight from ratioMap or 0 when absent; e.g.
     * ratioMap {a=3, b=5} with list [b, c] gives {b=5, c=0}, and a is dropped.
     */
    fun getNewRatioMap(ratioMap: LinkedHashMap<String, Int>, list: List<String>): LinkedHashMap<String, Int> {
        val newRatioMap = LinkedHashMap<String, Int>()
        for (providerInfo in list) {
            newRatioMap[providerInfo] = ratioMap[providerInfo] ?: 0
        }
        return newRatioMap
    }

    /**
     * 配置接口请求是否超时
     */
    var configTimeout = false
    /**
     * Holds at most one config countdown; cancelConfigTimer nulls it, so a restart never leaves an
     * older timer running.
     */
    private var mConfigTimer: CountDownTimer? = null
    fun startConfigTimer() {
        // Cleared first so a new attempt does not look timed out from an earlier run.
        configTimeout = false
        cancelConfigTimer()
        logv("  开始配置接口倒计时 ")
        // Total and interval are both 1000 ms, so this is a single one-second window ending in
        // onFinish.
        mConfigTimer = object : CountDownTimer(1000, 1000) {
            override fun onFinish() {
                logv("倒计时结束")
                logi("请求超时")
                // Set before the hook so an override of onConfigTimeout reads true.
                configTimeout = true
                onConfigTimeout()
                cancelConfigTimer()
            }

            override fun onTick(millisUntilFinished: Long) {
                logi(millisUntilFinished.toString())
            }
        }
        mConfigTimer?.start()
    }

    /**
     * Does nothing by default; subclasses react to the config timeout here.
     */
    open fun onConfigTimeout() {

    }

    fun cancelConfigTimer() {
        mConfigTimer?.cancel()
        mConfigTimer = null
    }

    /**
     * Codes that pick which tracker URL list the private report sends; any other value sends
     * nothing.
     */
    object ReportType {
        val SHOW_URLS = 1//show上报
        val CLICK_URLS = 2//点击上报
        val DP_SUCCESS_URLS = 3//深度唤起成功
        val START_DOWNLOAD_URLS = 4//开始下载上报
        val FINISH_DOWNLOAD_URLS = 5//下载完成上报
        val START_INSTALL_URLS = 6//开始安装上报
        val FINISH_INSTALL_URLS = 7//完成安装上报
    }

    object FailedMsg {
        const val fail = "请求失败"
        const val timeOut = "请求超时"
        const val failedAll_noDispatch = "没有分配任何广告"
        const val failed_IdIsEmpty = "未配置对应的广告ID"
    }

    private var mNebulaeTimer: CountDownTimer? = null
    fun startTimer() {
        timeout = false
        // A non-positive maxFetchDelay turns the fetch timeout off: timeout stays false and no new
        // timer starts.
        if (NebulaeAdConfig.maxFetchDelay <= 0) {
            return
        }
        cancelTimer()
        logv("请求广告开始倒计时：" + (NebulaeAdConfig.maxFetchDelay - 1000).toString())
        // The window is 1000 ms shorter than maxFetchDelay, e.g. 5000 gives onFinish after 4000
        // ms.
        mNebulaeTimer = object : CountDownTimer(NebulaeAdConfig.maxFetchDelay - 1000, 1000) {
            override fun onFinish() {
                logv("倒计时结束")
                logi("请求超时")
                // The listener is told before timeout is set, so reading timeout inside the
                // callback still gives false.
                timeListener?.onAdFailedAll(FailedMsg.timeOut)
                timeout = true
                cancelTimer()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
        mNebulaeTimer?.start()
    }

    fun cancelTimer() {
        mNebulaeTimer?.cancel()
        mNebulaeTimer = null
    }

    /**
     * Maps each key to its job so launch can refuse a second job for the same key.
     */
    private val mJobMap = ArrayMap<String, Job>()

    fun launch(key: String, block: suspend () -> Unit) {
        val job = mJobMap[key]
        // While the job for this key is still active, the new block is dropped, not queued.
        if (job != null && !job.isCompleted) {
            return
        }
        mJobMap[key] = AppScope.launch {
            block()
            // Runs only if block returns normally; after a failure the entry stays, but the job
            // counts as completed, so the next launch replaces it.
            mJobMap.remove(key)
        }
    }

    /**
     * Uploads only once no provider is still requesting. Each tracker of each config becomes an
     * AdRequest with status 1 when its sdk is still in ratioMap and it was not no_fill, else 0.
     */
    fun upInfo(position: String, is_fill: Int, adConfigGroup: AConfigsGroup, winner: String, ratioMap: LinkedHashMap<String, Int>, requestingProviders: Map<String, BaseAdProvider>) {
        if (requestingProviders.isNotEmpty()) {
            return
        }
        // An unmatched winner gives no bid ids and an empty winner code.
        val winnerBean = adConfigGroup.configsGroup.firstOrNull { it.sdk == winner }
        val winner_bid_id = ArrayList<String>()
        winnerBean?.trackers?.forEach { winner_bid_id.add(it.bid_id) }
        val states = ArrayList<AdRequest>()
        adConfigGroup.configsGroup.forEach { adConfig ->
            val status = if (ratioMap.containsKey(adConfig.sdk)) 1 else 0
            adConfig.trackers.forEach {
                if (!it.no_fill) {
                    states.add(AdRequest(adConfig.code, status, it.bid_id, adConfig.dsp_position_id))
                } else {
                    states.add(AdRequest(adConfig.code, 0, it.bid_id, adConfig.dsp_position_id))
                }
            }
        }
        // Only is_fill 1 carries winner fields; other values send them empty but keep all states.
        val params = if (is_fill == 1) {
            val reqId = NebulaeRepository.mReqId[position] ?: ""
            val winnerId = winnerBean?.code ?: ""
            Statistics(reqId, is_fill, winnerId, winner_bid_id, states)
        } else {
            val reqId = NebulaeRepository.mReqId[position] ?: ""
            Statistics(reqId, is_fill, "", ArrayList(), states)
        }
        val json = Gson().toJson(params)
        // is_up allows one upload per group; the fetch timer is cancelled first so no timeout
        // follows reported results.
        if (!adConfigGroup.is_up) {
            cancelTimer()
            NebulaeRepository.upInfo(position, json)
            adConfigGroup.is_up = true
        }
    }

    /**
     * Sends a no-fill record with empty states; with no is_up check, every call uploads again.
     */
    fun upInfoFail(position: String) {
        val reqId = NebulaeRepository.mReqId[position] ?: ""
        val params = Statistics(reqId, 0, "", ArrayList(), ArrayList())
        val json = Gson().toJson(params)
        NebulaeRepository.upInfo(position, json)
    }

    /**
     * A Nebula winner is never reported here. Without a tracker, the first tracker of the winner's
     * config is used; no match or no trackers sends nothing.
     */
    fun report(adConfigsGroup: AConfigsGroup, winner: String, type: Int, tracker: Tracker? = null) {
        if (winner == AdProviderType.Nebula.value) {
            return
        }
        val winnerBean = adConfigsGroup.configsGroup.firstOrNull { it.sdk == winner }
        if (tracker == null) winnerBean?.let {
            if (it.trackers.size > 0) {
                report(it.trackers[0], type)
            }
        } else
            report(tracker, type)
    }

    /**
     * Each event list is sent at most once per tracker: its flag is set on the first send, so
     * repeats do nothing. An empty list sends nothing and leaves the flag false.
     */
    private fun report(tracker: Tracker, type: Int) {
        var urlList = emptyList<String>()
        when (type) {
            ReportType.SHOW_URLS -> {
                tracker.apply {
                    if (show_urls.isNotEmpty() && !isShow_urls) {
                        urlList = show_urls
                        tracker.isShow_urls = true
                        // Becomes true on the first show report with URLs and is never reset in
                        // this class.
                        isShow = true
                    }
                }
            }
            ReportType.CLICK_URLS -> {
                tracker.apply {
                    if (click_urls.isNotEmpty() && !isClick_urls) {
                        urlList = click_urls
                        tracker.isClick_urls = true
                    }
                }
            }
            ReportType.DP_SUCCESS_URLS -> {
                tracker.apply {
                    if (dp_success_urls.isNotEmpty() && !isDp_success_urls) {
                        urlList = dp_success_urls
                        tracker.isDp_success_urls = true
                    }
                }
            }
            ReportType.START_DOWNLOAD_URLS -> {
                tracker.apply {
                    if (start_download_urls.isNotEmpty() && !isStart_download_urls) {
                        urlList = start_download_urls
                        tracker.isStart_download_urls = true
                    }
                }
            }
            ReportType.FINISH_DOWNLOAD_URLS -> {
                tracker.apply {
                    if (finish_download_urls.isNotEmpty() && !isFinish_download_urls) {
                        urlList = finish_download_urls
                        tracker.isFinish_download_urls = true
                    }
                }
            }
            ReportType.START_INSTALL_URLS -> {
                tracker.apply {
                    if (start_install_urls.isNotEmpty() && !isStart_install_urls) {
                        urlList = start_install_urls
                        tracker.isStart_install_urls = true
                    }
                }
            }
            ReportType.FINISH_INSTALL_URLS -> {
                tracker.apply {
                    if (finish_install_urls.isNotEmpty() && !isFinish_install_urls) {
                        urlList = finish_install_urls
                        tracker.isFinish_install_urls = true
                    }
                }
            }
        }
        if (urlList.isNotEmpty()) {
            NebulaeAdHelper.executeGetRequests(urlList)
        }
    }
}
