/*
 * Holds the parameters of one ad in a mutable, serializable data class: creative and image links,
 * app details, video settings, one list of tracking URLs per ad or video event, and a Boolean flag
 * named after each such event, all defaulting to empty, zero or false. The down and up touch
 * points are transient vals that start at (-999, -999). setPoint overwrites their coordinates in
 * place, and readResolve gives fresh points after deserialization. getImageUrl and isSatelLinkAd
 * only read fields and change nothing.
 */
package cn.briletia.gumpert.advertisment.model.bean

import android.graphics.Point
import cn.briletia.gumpert.common.utils.StringUtils
import java.io.Serializable

/**
 * satellink的广告参数
 */
data class SatelLinkAd(

    var bid_id: String = "",

    var ad_type: Int = 1,

    var ad_style: Int = 1,

    var thumb_image_url: String = "",

    var image_url: String = "",

    var image_urls: List<String> = emptyList(),

    var url: String = "",

    var h5_src: String = "",

    var title: String = "",

    var desc: String = "",

    var feed_position: Int = 1,

    var is_show_icon: Int = 1,

    var ad_source_mark: String = "",

    var app_name: String = "",

    var app_package: String = "",

    var app_developer: String = "",

    var app_privacy_policy: String = "",

    var app_permission: String = "",

    var app_size: Int = 0,

    var icon: String = "",

    var icon_text: String = "",

    var width: Int = 0,

    var height: Int = 0,

    var video_url: String = "",

    var video_end_card_url: String = "",

    var video_end_card_html: String = "",

    var video_prefetch: Int = 0,

    var video_duration: Float = 0.0f,

    var video_size: Long = 0,

    var video_type: String = "",

    var video_skip: Int = 0,

    var video_orientation: Int = 0,

    var video_skip_min_time: Int = 0,

    var show_urls: List<String> = emptyList(),

    var click_urls: List<String> = emptyList(),

    var deeplink_url: String = "",

    var deeplink_report: List<String> = emptyList(),

    var deeplink_fail_urls: List<String> = emptyList(),

    var start_download_urls: List<String> = emptyList(),

    var finish_download_urls: List<String> = emptyList(),

    var start_install_urls: List<String> = emptyList(),

    var finish_install_urls: List<String> = emptyList(),

    var video_start_urls: List<String> = emptyList(),

    var video_quarter_urls: List<String> = emptyList(),

    var video_half_urls: List<String> = emptyList(),

    var video_three_quarters_urls: List<String> = emptyList(),

    var video_end_urls: List<String> = emptyList(),

    var video_mute_urls: List<String> = emptyList(),

    var video_unmute_urls: List<String> = emptyList(),

    var video_skip_urls: List<String> = emptyList(),

    var video_pause_urls: List<String> = emptyList(),

    var video_resume_urls: List<String> = emptyList(),

    var video_replay_urls: List<String> = emptyList(),

    @Transient val downPoint: Point = Point(-999, -999),

    @Transient val upPoint: Point = Point(-999, -999),

    var is_start_urls: Boolean = false,

    var is_quarter_urls: Boolean = false,

    var is_half_urls: Boolean = false,

    var is_three_quarters_urls: Boolean = false,

    var is_end_urls: Boolean = false,

    var is_mute_urls: Boolean = false,

    var is_unmute_urls: Boolean = false,

    var is_skip_urls: Boolean = false,

    var is_pause_urls: Boolean = false,

    var is_resume_urls: Boolean = false,

    var is_replay_urls: Boolean = false,

    var is_replay: Boolean = false,

    var is_finish_download_urls: Boolean = false,

    var is_start_install_urls: Boolean = false,

    var is_start_download_urls: Boolean = false,

    var is_finish_install_urls: Boolean = false,

    var isFeedAdd: Boolean = false,

    var isShowed: Boolean = false,

    var isClicked: Boolean = false,

    var isDpReported: Boolean = false,

    var isDpFailedReported: Boolean = false,

) : Serializable {

    // Point is not serializable: a deserialized ad starts with no touch points, as a new one does.
    private fun readResolve(): Any = copy(downPoint = Point(-999, -999), upPoint = Point(-999, -999))

    // Copies the coordinates into the existing Point objects instead of storing the arguments,
    // because both fields are val, so later changes to down or up do not reach this ad. Until this
    // runs, both points read (-999, -999).
    fun setPoint(down: Point, up: Point) {
        downPoint.set(down.x, down.y)
        upPoint.set(up.x, up.y)
    }


    /**
     * 获取图片链接，优先使用 image_url 字段；若为空则取image_urls列表首个元素；
     * 若均为空，返回空字符串
     */
    fun getImageUrl(): String {
        // The single field wins even when the list is also filled: image_url "a.jpg" with
        // image_urls ["b.jpg"] returns "a.jpg".
        if (StringUtils.isNotEmpty(image_url)) {
            return image_url
        } else if (image_urls.isNotEmpty()) {
            // Only the first list entry is used: with image_url empty and image_urls ["b.jpg",
            // "c.jpg"], the result is "b.jpg".
            return image_urls[0]
        }
        // Reached when both sources are empty, so callers get an empty string rather than null.
        return ""
    }

    /**
     * 是否是satelLink广告
     */
    fun isSatelLinkAd(): Boolean {
        // Exact, case-sensitive match on the source mark, with the literal on the left, so a mark
        // of "satellink" or "SatelLink " returns false.
        return "SatelLink" == ad_source_mark
    }

}
