/*
 * Serializable holder pairing an optional image URL with a base64 thumbnail.
 */
package cn.net.telridor.martin.ui.web

import java.io.Serializable

data class ImageBean(var url: String?, var base64Thumbnail: String) : Serializable
