/*
 * Holds everything known about one ad: its creative, download details, video properties, lists of
 * tracking URLs for each event, and boolean flags that record which of those events have already
 * been reported. Almost every property is a mutable var with a default, so callers can fill the
 * object and then update its flags and play statistics as the ad is shown. Touch coordinates enter
 * only through setPoint. The imageUrl and isNebulaeAd getters compute their values from the stored
 * fields each time they are read.
 */
package cn.briletia.core.nebulae.model.bean

import android.graphics.Point

import cn.briletia.core.listener.BaseListener
import cn.briletia.gumpert.common.utils.StringUtils

import java.io.Serializable

data class NebulaeAd constructor(
    var bid_id: String = "",
    var ad_type: Int = 1, // 物料形式
    var ad_style: String = "",
    var thumb_image_url: String = "",
    var image_url: String = "",
    var image_urls: List<String> = emptyList(),
    var url: String = "",
    var h5_src: String = "",
    var title: String = "",
    var desc: String = "",
    var is_show_icon: Int = 1,
    var ad_source_mark: String = "",

    /* Download info */
    var app_name: String = "",
    var app_package: String = "",
    var app_developer: String = "",
    var app_privacy_policy: String = "",
    var app_permission: String = "",
    var app_size: Int = 0,
    var icon: String = "",
    var icon_text: String = "",
    var applet_id: String = "",
    var applet_path: String = "",

    /* 物料属性 */
    /** 物料的宽 */
    var width: Int = 0,
    /** 物料的高 */
    var height: Int = 0,

    /* 视频属性 */
    var is_video_ad: Int = 0,// 是否是视频 1视频
    var video_url: String = "",// 视频地址
    var video_end_card_url: String = "", // 视频尾帧图
    var video_end_card_html: String = "",// 尾帧html地址
    var video_prefetch: Int = 0, // 0:关闭视频预加载 1:开启视频预加载
    var video_duration: Float = 0f, // 视频时长（秒）
    var video_size: Long = 0, // 视频文件字节大小
    var video_type: String = "", // 视频格式
    var video_skip: Int = 0, // 是否允许跳过，1 允许
    var video_orientation: Int = 0,//: 1横屏 2竖屏 0：自适应
    var video_skip_min_time: Int = 0,//最小可跳过时长 s 单位

    /* 监测链接 */
    var show_urls: List<String> = emptyList(),
    var click_urls: List<String> = emptyList(),

    /* deep link */
    var deeplink_url: String = "",
    var deeplink_report: List<String> = emptyList(),
    var deeplink_fail_urls: List<String> = emptyList(),
    var start_download_urls: List<String> = emptyList(),
    var finish_download_urls: List<String> = emptyList(),
    var start_install_urls: List<String> = emptyList(),
    var finish_install_urls: List<String> = emptyList(),

    /* Video Tracking */
    var video_start_urls: List<String> = emptyList(), // 视频开始播放上报
    var video_quarter_urls: List<String> = emptyList(), // 视频播放25%上报
    var video_half_urls: List<String> = emptyList(), // 视频播放50%上报
    var video_three_quarters_urls: List<String> = emptyList(), // 视频播放75%上报
    var video_end_urls: List<String> = emptyList(), // 视频结束播放上报
    var video_mute_urls: List<String> = emptyList(), // 视频静音上报
    var video_unmute_urls: List<String> = emptyList(), // 视频解除静音上报
    var video_skip_urls: List<String> = emptyList(), // 视频跳过上报
    var video_pause_urls: List<String> = emptyList(), // 视频暂停上报
    var video_resume_urls: List<String> = emptyList(), // 视频继续播放上报
    var video_replay_urls: List<String> = emptyList(), // 视频重新播放上报
    // 上报标识变量
    var is_start_urls: Boolean = false,//是否开始播放
    var is_quarter_urls: Boolean = false,// 是否播到25%
    var is_half_urls: Boolean = false,// 是否播放50%
    var is_three_quarters_urls: Boolean = false,// 是否播放75%
    var is_end_urls: Boolean = false, //是否播放结束
    var is_mute_urls: Boolean = false,//是否静音
    var is_unmute_urls: Boolean = false,//是否解除静音
    var is_skip_urls: Boolean = false,//是否跳过
    var is_pause_urls: Boolean = false,//是否暂停
    var is_resume_urls: Boolean = false,//是否继续播放
    var is_replay_urls: Boolean = false,//是否重新播放
    var is_replay: Boolean = false,// 视频播放结束 标记是否还要重新播放 允许 就去判断是否可以重新播放
    var is_finish_download_urls: Boolean = false,//是否下载完成
    var is_start_install_urls: Boolean = false,//是否开始安装
    var is_start_download_urls: Boolean = false,//是否开始下载
    var is_finish_install_urls: Boolean = false,//是否安装完成

    //以下bid字段（非core协议字段）
    val downPoint: Point = Point(-999, -999),
    val upPoint: Point = Point(-999, -999),
    val downAdPoint: Point = Point(-999, -999),
    val upAdPoint: Point = Point(-999, -999),

    /** 广告在屏幕中总曝光的时间 */
    var play_ms: Int = 0,
    /** 广告在屏幕中首次曝光的时间 ms */
    var play_begin_time: Int = 0,

    /** 广告在屏幕中尾次曝光的时间 ms */
    var play_end_time: Int = 0,

    /** 广告曝光首帧 帧位置 */
    var play_first_frame: Int = 0,
    /** 广告曝光尾帧 帧位置 */
    var play_last_frame: Int = 0,

    /** 广告有效播放次数 */
    var play_scene: Int = 0,
    /** 广告播放类型 1 正常播放 */
    var play_type: Int = 1,
    /** 广告播放的方式 1正常未处理 */
    var play_behavior: Int = 1,
    /** 广告播放过程: 0播放结束，1播放预加载,2播放加载中，3播放等待中(缓冲)，4播放开始，5播放中，6播放卡顿 */
    var play_status: Int = 0,

    //bid协议之外

    var isShowed: Boolean = false,
    var isClicked: Boolean = false,
    var isDpReported: Boolean = false,
    var isDpFailedReported: Boolean = false
) : Serializable {
    /** 展示此广告的监听，收此广告的下载安装回调 */
    @Transient
    var listener: BaseListener? = null

    // Records the press and release positions, both the raw ones and the ones relative to the ad,
    // as the parameter names suggest.
    fun setPoint(
        down: Point,
        up: Point,
        adDown: Point,
        adUp: Point
    ) {
        // The Point properties are val, so their coordinates are copied into the existing objects
        // rather than the objects being replaced. Because only the values are copied, later
        // changes to the caller's Points do not reach this ad. A data-class copy() shares these
        // same Point instances, so calling setPoint on a copy also changes the original.
        downPoint.set(down.x, down.y)
        upPoint.set(up.x, up.y)
        downAdPoint.set(adDown.x, adDown.y)
        upAdPoint.set(adUp.x, adUp.y)
    }

    // Recomputed on every read, so it always reflects the current image_url and image_urls.
    val imageUrl: String get() {
        return when {
            // A non-empty image_url takes priority over the list.
            StringUtils.isNotEmpty(image_url) -> {
                return image_url
            }
            // Fallback to the list: for example, if image_url is "" and image_urls is ["a", "b"],
            // the result is "a". When both are empty, the result is "".
            image_urls.isNotEmpty() -> {
                image_urls[0]
            }
            else -> ""
        }
    }

    // True only when ad_source_mark exactly equals "Nebulae". The comparison is case-sensitive, so
    // "nebulae" gives false.
    val isNebulaeAd: Boolean get() = "Nebulae" == ad_source_mark
}
