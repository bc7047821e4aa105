/*
 * Handles a tapped offline push notification. It passes the push_target_url extra to UmengManager,
 * or an empty string if the extra is missing, then closes itself.
 */
package cn.briletia.gumpert.umeng

import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage

class OfflinePushActivity : UmengNotifyClickActivity() {
    override fun onMessage(msg: UMessage) {
        super.onMessage(msg)
        try {
            val url = msg.extra["push_target_url"] ?: ""
            UmengManager.onOfflineMessage(url)
        } catch (e: Exception) {
            e.printStackTrace()
            // If reading the extra throws, the callback still fires, with an empty URL.
            UmengManager.onOfflineMessage("")
        }
        finish()
    }
}
