/*
 * Serializable app configuration holding tab entries, search whitelist domain strings and an
 * integer setting.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

/**
 * Only close_search_text lacks a default, so every construction must supply it.
 */
data class AppConfig(
    var tabs: List<TabInfo> = emptyList(),
    var search_white_domains:List<String> = emptyList(),
    var close_search_text: Int
) :
    Serializable
