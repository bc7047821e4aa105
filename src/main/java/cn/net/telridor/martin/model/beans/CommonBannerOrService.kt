/*
 * Serializable banner or service entry whose limit_user_type decides, through IUserStateRelayData,
 * whether opening its target requires login.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class CommonBannerOrService(
    var icon: String = "",
    var target: String = "",
    var title: String = "",
    var limit_user_type: Int = 0
) : Serializable, IUserStateRelayData {

    /**
     * True for type 0 and any type above 1, so 0 and 2 need login while 1 does not.
     */
    override fun needLogin(): Boolean {
        return limit_user_type > 1 || limit_user_type == 0
    }

    override fun getTargetUrl(): String {
        return target
    }
}
