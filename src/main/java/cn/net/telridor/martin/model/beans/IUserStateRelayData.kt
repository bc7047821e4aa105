/*
 * Serializable contract for relayed data: whether login is needed and which URL to open.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

/**
 * @Description: 从跳转携带/传递的数据
 */
interface IUserStateRelayData : Serializable {

    fun needLogin(): Boolean

    fun getTargetUrl(): String
}
