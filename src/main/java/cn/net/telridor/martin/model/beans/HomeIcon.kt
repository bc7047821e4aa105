/*
 * Serializable home shortcut made of an icon URL, a jump URL and a service title.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class HomeIcon(
    val icon_url: String,
    val jump_url: String,
    val service_title: String
) : Serializable
