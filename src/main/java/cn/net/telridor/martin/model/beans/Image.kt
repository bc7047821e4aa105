/*
 * Serializable data holder wrapping a single image URL string.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class Image(val image_url: String) : Serializable {
}
