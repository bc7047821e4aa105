/*
 * Serializable holder of an image, text and description, each defaulting to empty.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class WeiCheTokenContent(
    var img:String = "",
    var txt:String = "",
    var desc:String = ""
) : Serializable
