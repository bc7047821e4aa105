/*
 * Serializable article record with creation time, display count, images, external URL, primary
 * theme and summary.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

/**
 * Extends AdAndArticle while also listing Serializable, which that parent already implements.
 */
data class Article(
    val create_time: String,
    val display_count: Int,
    val images: List<Image>,
    val out_url: String,
    val primary_theme: PrimaryTheme,
    val summary:String
) : AdAndArticle(),Serializable
