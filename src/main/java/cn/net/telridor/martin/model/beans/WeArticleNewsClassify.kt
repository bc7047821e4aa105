/*
 * Serializable record of one classification: ad ids, article count, flags, ordering and
 * timestamps.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

/**
 * online_time is typed Any, so its value type is not fixed here.
 */
data class WeArticleNewsClassify(
    val list_ad_id: String,
    val cars_ad_id: String,
    val banner_ad_id: String,
    val article_count: Int,
    val code: String,
    val create_time: Int,
    val deleted: Int,
    val id: Int,
    val note: String,
    val online_time: Any,
    val recommended: Int,
    val sequence: Int,
    val status: Int,
    val theme: String,
    val update_time: Int
) : Serializable
