/*
 * Serializable mine-page configuration that also tells a relay whether opening the page needs
 * login.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class MinePageConfig(
    var user_info: UserInfo? = null,//用户信息
    var unread_msg: Int,// 未读消息数
    var my_services: List<CommonBannerOrService>? = emptyList(),//我的服务
    var navs: List<Tabs>? = emptyList(),//菜单
    var limit_user_type: Int = 0,//我的页面访问限制权限
) : Serializable, IUserStateRelayData {
    override fun needLogin(): Boolean {
        // Login is needed when limit_user_type is 0 (the default) or above 1, so only 1 lets the
        // page open without login; negative values also skip it.
        return limit_user_type > 1 || limit_user_type == 0
    }

    override fun getTargetUrl(): String {
        // Always empty, since the page itself is the destination.
        return ""
    }
}
