/*
 * Reads fixed URLs from string resources lazily on first access.
 */
package cn.net.telridor.martin.consts

import cn.briletia.gumpert.common.base.BaseApplication
import cn.net.telridor.martin.R

object Urls {
    /**
     * The online or test choice is made once, on first access, and kept for the life of the
     * process.
     */
    val SEARCH_URL by lazy {
        if (Hosts.isOnlineMode()) {
            BaseApplication.CONTEXT.getString(R.string.search_online)
        } else {
            BaseApplication.CONTEXT.getString(R.string.search_test)
        }
    }

    val URL_IMAGE_CAPTCHA by lazy { BaseApplication.CONTEXT.getString(R.string.url_image_captcha) }
    val URL_DISCLAIMER by lazy { BaseApplication.CONTEXT.getString(R.string.url_disclaimer) }
    val URL_USER_PERMISSION_AGREEMENT by lazy { BaseApplication.CONTEXT.getString(R.string.url_user_permission_agreement) }
    val URL_LICENSE_CENTER by lazy { BaseApplication.CONTEXT.getString(R.string.url_license_center) }
}
