/*
 * Serializable wrapper for an optional UserInfo, null by default.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class UserInfoResponse(
    var user_info: UserInfo? = null,//用户信息
) :Serializable
