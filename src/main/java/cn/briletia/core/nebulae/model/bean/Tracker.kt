/*
 * Groups a bid's event URL lists (show, click, dp success, download and install start/finish) with
 * a same-named mutable Boolean flag for each, plus an optional ad object and a no_fill flag.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

/**
 * Only bid_id is required; because the flags are constructor vars, changing one alters equals and
 * hashCode.
 */
data class Tracker(
    val bid_id: String,
    var ad: Any? = null,
    val click_urls: List<String> = listOf(),
    val dp_success_urls: List<String> = listOf(),
    val finish_download_urls: List<String> = listOf(),
    val finish_install_urls: List<String> = listOf(),
    val show_urls: List<String> = listOf(),
    val start_download_urls: List<String> = listOf(),
    val start_install_urls: List<String> = listOf(),
    var isShow_urls: Boolean = false,
    var isClick_urls: Boolean = false,
    var isDp_success_urls: Boolean = false,
    var isFinish_download_urls: Boolean = false,
    var isFinish_install_urls: Boolean = false,
    var isStart_download_urls: Boolean = false,
    var isStart_install_urls: Boolean = false,
    var no_fill: Boolean = false
) : Serializable
