/*
 * Serializable home page payload combining a limit number, search titles and news article
 * classifications.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable
import java.util.ArrayList

/**
 * No field has a default, so callers must pass all three.
 */
data class HomePageInfo(
    val limit_number: LimitNumber,
    val search_title: ArrayList<SearchTitle>,
    val we_article_news_classify: ArrayList<WeArticleNewsClassify>
) : Serializable
