/*
 * Picks the API host from string resources according to the api_env resource; both host strings
 * are read once, on first use.
 */
package cn.net.telridor.martin.consts

import cn.briletia.gumpert.common.base.BaseApplication
import cn.net.telridor.martin.R

object Hosts {

    private val ONLINE_HOST by lazy { BaseApplication.CONTEXT.getString(R.string.online_host) }
    private val TEST_HOST by lazy { BaseApplication.CONTEXT.getString(R.string.test_host) }

    val host: String
        get() {
            return if (isOnlineMode()) {
                ONLINE_HOST
            } else {
                TEST_HOST
            }
        }

    fun isOnlineMode(): Boolean {
        // Only "test" selects the test host; "online" and any other or misspelled value count as
        // online.
        return when (BaseApplication.CONTEXT.getString(R.string.api_env)) {
            "test" -> false
            "online" -> true
            else -> true
        }
    }
}
